/*
 * Collects account entries on top of the WAResult code and message. Entries go in through add or
 * addAll and are read back through getAccounts, all sharing one list that starts empty.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 获取设备账号结果.
 */
public class WAAccountResult extends WAResult {

    /**
     * 账号列表.
     */
    private List<WAAccount> accounts = new ArrayList<>();

    public WAAccountResult(){

    }

    /**
     * Appends every element of a non-empty collection. A null or empty collection leaves the list
     * unchanged, and null elements inside a non-empty collection are still added, unlike add.
     */
    public void addAll(Collection<WAAccount> accountCollection){
        if (accountCollection == null || accountCollection.isEmpty()) {
            return;
        }
        accounts.addAll(accountCollection);
    }
    public WAAccountResult(int code, String message){
        super(code,message);
    }

    /**
     * 添加账号.
     *
     * @param account 账号
     */
    public void add(WAAccount account) {
        // A null account is dropped silently, so the list size does not change.
        if (account == null){
            return;
        }
        accounts.add(account);
    }

    /**
     * 获取账号列表.
     *
     * @return 账号列表
     */
    public List<WAAccount> getAccounts() {
        // Returns the stored list itself, so changes made by the caller show up in this result.
        return accounts;
    }

    /**
     * 设置账号列表
     * @param accounts 账号列表
     */
    public void setAccounts(List<WAAccount> accounts) {
        // Stores the given list itself, and later add and addAll calls write into it; a null list
        // must not be followed by those calls.
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        return "GhwAccountResult{" +
                "accounts=" + accounts +
                "} " + super.toString();
    }
}
