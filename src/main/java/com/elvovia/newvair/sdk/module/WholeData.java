/*
 * Pairs one OnlineData with a string that setQR stores with a suffix and getQR returns as stored.
 */
package com.elvovia.newvair.sdk.module;

public class WholeData {
    private OnlineData data;
    private String QR;

    public OnlineData getData() {
        return this.data;
    }

    //设置数据。
    public void setData(OnlineData data) {
        this.data = data;
    }

    //设置二维码字符串，末尾追加"#0"。
    public void setQR(String qr) {
        // setQR("abc") stores "abc#0" and null stores "null#0"; passing getQR() back in appends a
        // second #0.
        this.QR = qr + "#0";
    }

    public String getQR() {
        return QR;
    }

    public String toString() {
        return "WholeData [data=" + this.data + ", QR=" + this.QR + "]";
    }
}
