/*
 * Holds five strings with plain accessors and a toString for logging. No value is checked or
 * parsed, so unset fields read as null.
 */
package com.elvovia.newvair.sdk.module;

public class Version {
    private String CreateTime;
    private String MD5Str;
    private String PathUrl;
    private String VerContent;
    private String VerNo;

    /**
     * The accessor pair is spelled getCreatetime and setCreatetime with a lowercase t, while the
     * field is CreateTime.
     */
    public String getCreatetime() {
        return this.CreateTime;
    }

    public String getMD5Str() {
        return this.MD5Str;
    }

    public String getPathUrl() {
        return this.PathUrl;
    }

    public String getVerContent() {
        return this.VerContent;
    }

    public String getVerNo() {
        return this.VerNo;
    }

    public void setCreatetime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setMD5Str(String MD5Str) {
        this.MD5Str = MD5Str;
    }

    public void setPathUrl(String PathUrl) {
        this.PathUrl = PathUrl;
    }

    public void setVerContent(String VerContent) {
        this.VerContent = VerContent;
    }

    public void setVerNo(String VerNo) {
        this.VerNo = VerNo;
    }

    /**
     * Prints VerNo first and labels the time field Createtime; null fields appear as 'null' in
     * quotes.
     */
    public String toString() {
        return "Version{VerNo='" + this.VerNo + '\'' + ", VerContent='" + this.VerContent + '\'' + ", PathUrl='" + this.PathUrl + '\'' + ", MD5Str='" + this.MD5Str + '\'' + ", Createtime='" + this.CreateTime + '\'' + '}';
    }
}
