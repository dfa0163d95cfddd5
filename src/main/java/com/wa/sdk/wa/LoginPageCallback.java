package com.wa.sdk.wa;

/**
 * State that the login window shares with its pages: auto login (remember the platform), the
 * policy consent and the sudoku flag of the mobile login request.
 */
public class LoginPageCallback {
    public boolean autoLogin;
    public boolean agreePolicy;
    public boolean useSudoku;
}
