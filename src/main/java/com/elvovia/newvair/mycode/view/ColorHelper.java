/*
 * Maps air-quality readings to background drawables on a caller's TextView, one method per
 * measurement. Each method walks ordered threshold bands and calls setBackgroundResource for the
 * first band that matches. The methods keep no state, so one instance can serve any number of
 * views. Different measurements share drawables, so one drawable stands for different ranges
 * depending on the caller. When a reading matches no band, no call is made and the view keeps
 * whatever background it already had.
 */
package com.elvovia.newvair.mycode.view;

import android.widget.TextView;

import com.elvovia.newvair.R;

public class ColorHelper {
    public void setPm25Background(float pm25,TextView tv_bg){
        // Upper bounds are inclusive, so 35 takes the first drawable and 35.5 or 36 the second.
        // Negative readings match no branch.
        if(pm25 >= 0 && pm25 <= 35){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_you);
        }else if(pm25 > 35 && pm25 <= 75){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_liang);
        }else if(pm25 > 75 && pm25 <= 115){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_qing);
        }else if(pm25 > 115 && pm25 <= 150){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhong);
        }else if(pm25 > 150 && pm25 <= 250){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhongdu);
        }else if(pm25 > 250){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_yanzhong);
        }
    }

    /**
     * CO2 bands include their upper bound: 1500 takes the first drawable, 1501 the second and 2501
     * the third. A reading of 0 or below matches no branch.
     */
    public void setCo2Background(int co2,TextView tv_bg){

        if(co2 > 0 && co2 <= 1500){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_you);
        }else if(co2 > 1500 && co2 <= 2500){
            tv_bg.setBackgroundResource(R.drawable.shape_co2_hz);
        }else if(co2 > 2500){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_yanhan);
        }
    }

    /**
     * Temperature bands include their lower bound instead and leave no gaps, so 26 selects the
     * 26–33 band and 25.9 the 20–26 band. Every comparison with NaN is false, so a NaN reading
     * leaves the background unchanged here, as in the other float methods.
     */
    public void setTemperatureBackground(float currentTemperatureData,TextView tv_bg){
        if(currentTemperatureData < -20){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_kuhan);
        }else if(currentTemperatureData >= -20 && currentTemperatureData < -10){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_yanhan);
        }else if(currentTemperatureData >= -10 && currentTemperatureData < 0){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_zhonghan);
        }else if(currentTemperatureData >= 0 && currentTemperatureData < 10){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_weihan);
        }else if(currentTemperatureData >= 10 && currentTemperatureData < 20){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_liangshuang);
        }else if(currentTemperatureData >= 20 && currentTemperatureData < 26){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_wennuan);
        }else if(currentTemperatureData >= 26 && currentTemperatureData < 33){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_weire);
        }else if(currentTemperatureData >= 33 && currentTemperatureData < 37){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_yanre);
        }else if(currentTemperatureData >= 37){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_kure);
        }
    }

    /**
     * Humidity borrows drawables from the PM2.5 and temperature sets. Its bands include their
     * lower bound, so 56 falls in the 56–67 band and 55.9 in the 40–56 band.
     */
    public void setHumidityBackground(float humidity,TextView tv_bg){
        if(humidity < 20){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhong);
        }else if(humidity >= 20 && humidity < 30){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_weire);
        }else if(humidity >= 30 && humidity < 40){
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_liang);
        }else if(humidity >= 40 && humidity < 56){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_liangshuang);
        }else if(humidity >= 56 && humidity < 67){
                tv_bg.setBackgroundResource(R.drawable.shape_wendu_weihan);
        }else if(humidity >= 67 && humidity < 80){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_zhonghan);
        }else if(humidity >= 80){
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_yanhan);
        }
    }

    public void setTvocBackground(float tvoc,TextView tv_bg) {
        // The reading is scaled by 100 and truncated, so the thresholds compare hundredths: 1.234
        // becomes 123 and lands in the 60–200 band. Readings that truncate to 0 or below, such as
        // 0.009, match no branch.
        int newTvoc=(int)(tvoc* 100);
        if (newTvoc> 0 && newTvoc<= 60) {
            tv_bg.setBackgroundResource(R.drawable.shape_wendu_liangshuang);//优秀
        } else if (newTvoc> 60 && newTvoc<= 200) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_liang);//良
        } else if (newTvoc> 200 && newTvoc<= 500) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhong);//中
        } else if (newTvoc> 500) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhongdu);//重度
        }
    }

    public void setHchoBackground(float hcho,TextView tv_bg){
        // Uses the same hundredths scaling as TVOC, and truncation shifts band edges: 0.089
        // becomes 8 and still takes the first drawable, while 0.095 becomes 9 and moves to the
        // second.
        int newHcho= (int) (hcho * 100);
        // Zero, negative and NaN values (NaN casts to 0) take the same drawable as the lowest
        // positive band, so every reading sets a background here.
        if (newHcho<= 0) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_you);//优秀
        } else if (newHcho> 0 && newHcho<= 8) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_you);//优秀
        } else if (newHcho> 8 && newHcho<= 30) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_liang);//良
        } else if (newHcho> 30 && newHcho<= 50) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhong);//中度污染
        } else if (newHcho> 50  ) {
            tv_bg.setBackgroundResource(R.drawable.shape_pm25_zhongdu);//重度污染
        }
    }
}
