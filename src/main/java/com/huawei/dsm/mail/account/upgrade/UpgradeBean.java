package com.huawei.dsm.mail.account.upgrade;

import java.util.ArrayList;
import java.util.List;

/**
 * The client sends request to Update Server to obtain the updated information, and receive a
 * response which is in xml format, and then the xml format data parsed by UpgradeHandler is
 * converted into the UpgradeBean class. The UpgradeBean class includes the updated status and a
 * list of the updated components.
 *
 */
public class UpgradeBean {
    private String status;
    /**
     * Starts as an empty list, so getList does not return null unless setList is given null.
     */
    private List<UpdateComponent> list = new ArrayList<UpdateComponent>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the list itself, so changes made by the caller affect this bean.
     */
    public List<UpdateComponent> getList() {
        return list;
    }

    public void setList(List<UpdateComponent> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "UpgradeBean [list=" + list + ", status=" + status + "]";
    }
}
