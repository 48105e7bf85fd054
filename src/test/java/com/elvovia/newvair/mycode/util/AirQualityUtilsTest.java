/*
 * Checks the level texts of AirQualityUtils just inside and just outside each band edge; for
 * example, PM2.5 35 is 优 and 36 is 良. A CO2 of 0, a TVOC of 0 and a negative formaldehyde reading
 * give "——".
 */
package com.elvovia.newvair.mycode.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level texts at the edges of their bands, for readings as the pages parse them. */
public class AirQualityUtilsTest {

    /**
     * The arguments alternate between a reading and its expected level. The reading is parsed by
     * the given lambda and doubles as the failure message, so a failed assertion names the value.
     */
    private static void levels(java.util.function.Function<String, String> level, String... readingThenLevel) {
        for (int i = 0; i < readingThenLevel.length; i += 2) {
            assertEquals(readingThenLevel[i], readingThenLevel[i + 1], level.apply(readingThenLevel[i]));
        }
    }

    @Test
    public void pm25AndCo2() {
        levels(v -> AirQualityUtils.getAqiLevel(Integer.valueOf(v)), "0", "优", "35", "优", "36", "良", "75", "良", "76", "轻度污染",
                "115", "轻度污染", "116", "中度污染", "150", "中度污染", "151", "重度污染", "250", "重度污染", "251", "严重污染");
        levels(v -> AirQualityUtils.getCo2Level(Integer.valueOf(v)), "0", "——", "1", "空气清新", "1000", "空气清新", "1001", "轻度浑浊",
                "2000", "轻度浑浊", "2001", "空气浑浊", "5000", "空气浑浊", "5001", "空气缺氧");
    }

    @Test
    public void temperatureAndHumidity() {
        levels(v -> AirQualityUtils.getTemperatureLevel(Float.valueOf(v)), "-20.1", "酷寒", "-20", "严寒", "-10.1", "严寒", "-10", "中寒",
                "0", "微寒", "10", "凉爽", "19.9", "凉爽", "20", "舒适", "25.9", "舒适", "26", "微热", "33", "炎热", "36.9", "炎热", "37", "酷热");
        levels(v -> AirQualityUtils.getDrynessLevel(Float.valueOf(v)), "19.9", "极干", "20", "干燥", "30", "略干", "40", "理想",
                "55.9", "理想", "56", "湿润", "67", "潮湿", "79.9", "潮湿", "80", "极潮");
    }

    @Test
    public void tvocAndFormaldehydeInHundredths() {
        levels(v -> AirQualityUtils.getTvocLevel(Float.valueOf(v)), "0", "——", "0.01", "符合标准", "0.60", "符合标准",
                "0.61", "轻度污染", "2.00", "轻度污染", "2.01", "中度污染", "5.00", "中度污染", "5.01", "重度污染");
        // 0.085 lies between 0.08 and 0.09 and still gives 符合标准, so this edge sits above 0.085.
        levels(v -> AirQualityUtils.getHchoLevel(Float.valueOf(v)), "-0.01", "——", "0", "符合标准", "0.08", "符合标准", "0.085", "符合标准",
                "0.09", "轻度污染", "0.30", "轻度污染", "0.31", "中度污染", "0.50", "中度污染", "0.51", "重度污染");
    }
}
