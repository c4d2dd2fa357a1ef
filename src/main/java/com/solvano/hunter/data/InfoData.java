/*
 * BaseData node that carries a numeric type, a parm string and an info text. Each value is set
 * through a setter and read from its public field.
 */
package com.solvano.hunter.data;

public class InfoData extends BaseData {
    public int type = 0;
    public String parm = null;
    public String info = null;

    public InfoData() {
        tag = "InfoData";
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParm(String parm) {
        this.parm = parm;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
