/*
 * A result holding a list of login options and a separate size count on top of the common WAResult
 * fields. The list starts empty and grows through addData.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WASdkLoginTypeResult extends WAResult {

    /**
     * The count changes only through setSize; addData does not update it, so it can differ from
     * data.size().
     */
    private int size;
    private List<WASdkLoginType> data;

    public WASdkLoginTypeResult() {
        this.size = 0;
        this.data = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "WASdkLoginTypeResult{" +
                "size=" + size +
                ", data=" + data +
                "} " + super.toString();
    }

    @Override
    public List<WASdkLoginType> getData() {
        return data;
    }

    public void addData(WASdkLoginType account) {
        // Null entries are dropped silently, so the list never holds null.
        if (account == null) {
            return;
        }
        this.data.add(account);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
