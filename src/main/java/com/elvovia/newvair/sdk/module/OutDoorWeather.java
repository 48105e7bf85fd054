/*
 * Holds nineteen string values, each written by a setter and read by a getter, with no parsing,
 * checking or defaults, so any value never set reads as null. Two fields differ only in case, Temp
 * and temp, and they are separate: getTemp and setTemp use Temp, while gettemp and settempp use
 * temp. toString prints every field for logging.
 */
package com.elvovia.newvair.sdk.module;

public class OutDoorWeather {
    /**
     * Fields carry no access modifier, so code in the same package can read or write them directly
     * without going through the accessors.
     */
    String Date;
    String Info;
    String SD;
    String Temp;
    String WindDir;
    String WindPower;
    String aqi;
    String co;
    String d;
    String h;
    String last;
    String m;
    String no2;
    String o3;
    String pm10;
    String pm25;
    String rank;
    String so2;
    /**
     * Java names are case-sensitive, so this lowercase temp is a different field from Temp above,
     * and the two can hold different values.
     */
    String temp;

    public String getAqi() {
        return this.aqi;
    }

    public String getCo() {
        return this.co;
    }

    public String getD() {
        return this.d;
    }

    public String getDate() {
        return this.Date;
    }

    public String getH() {
        return this.h;
    }

    public String getInfo() {
        return this.Info;
    }

    public String getLast() {
        return this.last;
    }

    public String getM() {
        return this.m;
    }

    public String getNo2() {
        return this.no2;
    }

    public String getO3() {
        return this.o3;
    }

    public String getPm10() {
        return this.pm10;
    }

    public String getPm25() {
        return this.pm25;
    }

    public String getRank() {
        return this.rank;
    }

    public String getSD() {
        return this.SD;
    }

    public String getSo2() {
        return this.so2;
    }

    /**
     * Returns the capitalized Temp field; the lowercase temp has its own getter, gettemp.
     */
    public String getTemp() {
        return this.Temp;
    }

    public String getWindDir() {
        return this.WindDir;
    }

    public String getWindPower() {
        return this.WindPower;
    }

    public String gettemp() {
        return this.temp;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSD(String SD) {
        this.SD = SD;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public void setTemp(String Temp) {
        this.Temp = Temp;
    }

    public void setWindDir(String WindDir) {
        this.WindDir = WindDir;
    }

    public void setWindPower(String WindPower) {
        this.WindPower = WindPower;
    }

    /**
     * Writes the lowercase temp that gettemp returns; setTemp writes Temp instead, so setting one
     * leaves the other unchanged.
     */
    public void settempp(String temp) {
        this.temp = temp;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field appears as 'null', for example
     * Date='null'; rank is printed last, after temp, not in declaration order.
     */
    public String toString() {
        return "OutDoorWeather{Date='" + this.Date + '\'' + ", Info='" + this.Info + '\'' + ", SD='" + this.SD + '\'' + ", Temp='" + this.Temp + '\'' + ", WindDir='" + this.WindDir + '\'' + ", WindPower='" + this.WindPower + '\'' + ", aqi='" + this.aqi + '\'' + ", co='" + this.co + '\'' + ", d='" + this.d + '\'' + ", h='" + this.h + '\'' + ", last='" + this.last + '\'' + ", m='" + this.m + '\'' + ", no2='" + this.no2 + '\'' + ", o3='" + this.o3 + '\'' + ", pm10='" + this.pm10 + '\'' + ", pm25='" + this.pm25 + '\'' + ", so2='" + this.so2 + '\'' + ", temp='" + this.temp + '\'' + ", rank='" + this.rank + '\'' + '}';
    }
}
