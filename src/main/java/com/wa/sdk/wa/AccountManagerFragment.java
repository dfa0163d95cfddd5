/*
 * Shows the login platforms this app supports, the account bound to each, and lets the user bind,
 * unbind, create a guest account or switch account. onCreate caches the "USR" module components
 * and builds the adapter; onViewCreated calls loadLoginTypes, which fills rows through
 * showLoginTypes, which then calls loadAccounts to fill mAccounts and redraw. A row button routes
 * to bindAccount ("WINGA"), bindPlatformAccount (other platforms) or confirmUnbind, and each bind
 * or unbind outcome is reported through UserManager.notifyBindResult (true for bind, false for
 * unbind). Creating or switching an account finishes the host activity with result code 2 and the
 * login result under "wa_sdk_extra_data".
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.UserManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountManagerFragment extends BaseFragment {

    /**
     * Built in onCreate, so loadLoginTypes' null check only trips if it runs before onCreate.
     */
    private AccountAdapter mAdapter;
    private ProgressBar mLoadingPb;
    private Button mCreateBtn;
    private Button mSwitchBtn;

    /**
     * Keys are the platforms configured for the "USR" module; showLoginTypes keeps only login
     * types whose platform, after the web-login remap, is a key here.
     */
    private final Map<String, Object> mModuleComponents = new HashMap<>();
    /**
     * Bound accounts keyed by platform, one per platform; a later put for the same platform
     * replaces the earlier one. Rows read it when drawn and on click, and confirmUnbind uses its
     * size to decide whether an unbind is allowed.
     */
    private final Map<String, WAAccount> mAccounts = new HashMap<>();

    /**
     * Filled by loadAccounts only with GUEST ids equal to this device's client id at load time;
     * confirmUnbind checks it to allow removing the last bound account.
     */
    private final SortedSet<String> mGuestTokenIdList = new TreeSet<>();

    /**
     * Set only when loadAccounts gets a non-empty list. Until then every row button stays
     * disabled, and each showLoginTypes call queries the accounts again.
     */
    private boolean mAccountLoaded = false;

    // 取消远程加载
    private boolean cancelRemote = false;

    public AccountManagerFragment() {
    }

    /**
     * Returns the id unchanged; every id shown in a row passes through here.
     */
    private String displayId(String id) {
        return id;
    }

    @Override
    public void onClick(View v) {

        // Only the create and switch buttons use this fragment as their listener (see initViews);
        // row buttons get their own listeners in getView.
        int id = v.getId();

        if (id == R.id.wa_sdk_btn_account_create) {

            // Creation goes through a warning dialog first.
            showCreateAccountWarning();

        } else if (id == R.id.wa_sdk_btn_account_switch) {

            switchAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 查询并缓存组件信息
        mModuleComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        // Must exist before onCreateView, because initViews hands it to the ListView.
        mAdapter = new AccountAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);

        // Runs before onViewCreated, so mLoadingPb is set by the time loadLoginTypes uses it.
        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once per created view; loadAccounts follows from showLoginTypes rather
        // than being called here.
        loadLoginTypes();
    }

    /**
     * Queries the bound accounts behind a loading dialog whose cancel sets cancelRemote, so a late
     * success is dropped. A null or empty list leaves mAccountLoaded false, so rows keep their
     * buttons disabled and the adapter is not redrawn.
     */
    private void loadAccounts() {

        // 显示加载进度条
        showLoading(null, true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRemote = true;
            }
        });

        UserManager.getInstance().queryAccounts(false, new WACallback<WAAccountResult>() {

            @Override
            public void onSuccess(int code, String msg, WAAccountResult accountResult) {

                // 取消
                dismissLoadingDialog();

                // The dialog is already gone; if the user cancelled it, the result is discarded
                // and mAccounts stays as it was.
                if (cancelRemote) {
                    return;
                }

                List<WAAccount> data = accountResult.getAccounts();

                if (data != null && !data.isEmpty()) {

                    for (WAAccount account : data) {
                        // 游客登录ID
                        if ("GUEST".equals(account.getPlatform()) && WACoreProxy.getClientId(getActivity()).equals(account.getPlatformUserId())) {

                            // This device's own guest account is kept out of mAccounts; a GUEST
                            // account with any other id goes to the else branch, is stored under
                            // "GUEST" and counts toward mAccounts.size() in confirmUnbind.
                            mGuestTokenIdList.add(account.getPlatformUserId());

                        } else {

                            mAccounts.put(account.getPlatform(), account);
                        }
                    }

                    // Rows pick this up on the redraw below and enable their buttons if the
                    // matching parameter is 1.
                    mAccountLoaded = true;

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg, WAAccountResult accountResult, Throwable t) {
                // Codes -202 and 4014 share the need-login toast; any other code gets the generic
                // read error. mAccountLoaded stays false, so the redrawn rows keep their buttons
                // disabled.
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else {
                    showShortToast(R.string.wa_sdk_read_account_error);
                }

                mAdapter.notifyDataSetChanged();

                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Does nothing unless the host is a WAAccountActivity.
     */
    private void setActivityTitle() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    /**
     * Reuses the SDK login screen. Success finishes the host with result code 2 and the login
     * result, the same hand-off createAccount uses; cancel leaves this screen open; error logs and
     * shows a toast.
     */
    private void switchAccount() {

        WACallback<WALoginResult> loginCallback = new WACallback<WALoginResult>() {

            @Override
            public void onSuccess(int code, String msg, WALoginResult loginResult) {

                final Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", loginResult);

                finishWithResult(2, bundle);
            }

            @Override
            public void onCancel() {
                // DO NOTHING
            }

            @Override
            public void onError(int code, String msg, WALoginResult loginResult, Throwable t) {
                LogUtil.e(LogTags.TAG, "账号切换失败：" + msg + "(" + code + ")");

                showShortToast(R.string.wa_sdk_switch_account_login_error);
            }
        };

        // 直接使用用户登录界面即可
        WAUserProxy.loginUI(getActivity(), false, loginCallback);
    }

    /**
     * Only cancels the dialog; used as the OK action of the "not allowed" dialog in confirmUnbind.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Disables the create button at once so repeated taps cannot open more dialogs. The cancel
     * listener and the negative button re-enable it; the positive path leaves that to
     * createAccount's callbacks.
     */
    private void showCreateAccountWarning() {

        mCreateBtn.setEnabled(false);

        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCreateBtn.setEnabled(true);
            }
        });

        builder.setTitle(R.string.wa_sdk_warning)
                .setMessage(R.string.wa_sdk_warning_new_account)
                .setNegativeButton(R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCreateBtn.setEnabled(true);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The warning is closed before createAccount shows its loading dialog.
                        dialog.cancel();
                        createAccount();
                    }
                })
                .show();
    }

    /**
     * Every callback path re-enables the create button and dismisses the loading dialog; only
     * success leaves the screen, finishing the host with result code 2 like switchAccount.
     */
    private void createAccount() {

        // 显示加载进度条
        showLoading(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCreateBtn.setEnabled(true);
            }
        });

        UserManager.getInstance().createGuestAccount(new WACallback<WALoginResult>() {

            @Override
            public void onSuccess(int code, String msg, WALoginResult loginResult) {

                mCreateBtn.setEnabled(true);
                dismissLoadingDialog();

                final Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", loginResult);

                finishWithResult(2, bundle);
            }

            @Override
            public void onCancel() {
                mCreateBtn.setEnabled(true);
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WALoginResult loginResult, Throwable t) {
                mCreateBtn.setEnabled(true);
                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_create_account_error);
            }
        });
    }

    /**
     * Prefers the cached login types. With an empty cache it queries remotely only while the list
     * has no rows, showing the progress bar until the callback; if rows exist it just hides the
     * bar. Error or cancel hide the bar and leave rows and accounts unloaded.
     */
    private void loadLoginTypes() {

        if (mAdapter == null) {
            return;
        }

        // 从缓存加载目前支持的登录方式数据
        Collection<WASdkLoginType> collection = WASdkLogin.getInstance().getLoginTypeData();

        if (collection != null && !collection.isEmpty()) {
            showLoginTypes(collection);
        } else {

            // listView中已经有内容，无需async
            if (mAdapter.isEmpty()) {
                // 显示加载进度条
                mLoadingPb.setVisibility(View.VISIBLE);

                // 加载数据，并回调显示
                WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {

                    @Override
                    public void onSuccess(int code, String msg, WASdkLoginTypeResult loginTypeResult) {
                        // getData() may be null; showLoginTypes then returns at once and no
                        // accounts are loaded.
                        showLoginTypes(loginTypeResult.getData());

                        mLoadingPb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        mLoadingPb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int code, String msg, WASdkLoginTypeResult loginTypeResult, Throwable t) {
                        mLoadingPb.setVisibility(View.GONE);
                    }
                });
            } else {
                mLoadingPb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the "WINGA" platform without a loading dialog and skips platforms already in
     * mAccounts. Every outcome is reported with isBind true; the button is disabled until a
     * callback re-enables it.
     */
    private void bindAccount(String platform, TextView idTv, Button btn) {

        if (mAccounts.containsKey(platform)) {
            LogUtil.w(LogTags.TAG, "已绑定，不再执行绑定：" + platform);
            return;
        }

        btn.setEnabled(false);

        UserManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {

            @Override
            public void onSuccess(int code, String msg, WABindResult bindResult) {
                String mobile = bindResult.getMobile();
                String email = bindResult.getEmail();

                WAAccount account = new WAAccount(bindResult);

                // The platform was checked absent above, so this adds a new entry. The row is
                // updated directly, and since getView reads mAccounts, later redraws agree. The id
                // shown is the mobile, or the email when the mobile is empty.
                mAccounts.put(account.getPlatform(), account);

                // 修改文字信息
                idTv.setText(displayId(TextUtils.isEmpty(mobile) ? email : mobile));

                btn.setText(R.string.wa_sdk_unbind);
                // The same button now acts as unbind, enabled only when the unbind parameter
                // equals 1.
                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount());

                showLongToast(R.string.wa_sdk_bind_account_success);

                UserManager.getInstance().notifyBindResult(true, bindResult);
            }

            @Override
            public void onError(int code, String msg, WABindResult bindResult, Throwable t) {
                // The button goes back to bind, enabled per the bind parameter; bindResult is not
                // forwarded, and a new report is built with code, message and platform.
                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount());
                showShortToast(R.string.wa_sdk_bind_account_error);

                WABindResult result = new WABindResult();
                result.setCode(code);
                result.setMessage(msg);
                result.setPlatform(platform);
                UserManager.getInstance().notifyBindResult(true, result);
            }

            @Override
            public void onCancel() {

                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount());

                WABindResult result = new WABindResult();
                // -100 is the code these handlers report for a cancelled bind or unbind; this
                // report carries no platform.
                result.setCode(-100);
                result.setMessage("Bind canceled");
                UserManager.getInstance().notifyBindResult(true, result);
            }

            // onLoginAccount and onBindingAccount do nothing here.
            @Override
            public void onLoginAccount(String s) {

            }

            @Override
            public void onBindingAccount(String currentPlatform, String platform) {

            }
        });
    }

    private static void cancelBindDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * 返回Fragment实例
     *
     * @param args 参数
     * @return Fragment实例
     */
    public static AccountManagerFragment newInstance(Bundle args) {
        final AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * result carries the platform and id, so every outcome below reports which account it was
     * about.
     */
    private void unbindAccount(String platform, String platformUserId, TextView idTv, Button btn) {

        WABindResult result = new WABindResult();
        result.setPlatform(platform);
        result.setPlatformUserId(platformUserId);

        // The cancel listener only re-enables the button; the unbind request keeps running and its
        // callback still updates the row later.
        showLoading(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btn.setEnabled(true);
            }
        });

        btn.setEnabled(false);

        UserManager.getInstance().unbindAccount(platform, platformUserId, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int code, String msg, WAResult unbindResult) {

                // Removing the entry makes this row and any later redraw show it unbound; the
                // button turns back into bind, enabled per the bind parameter.
                mAccounts.remove(platform);
                btn.setTag(null);

                // 修改文字信息
                idTv.setText(R.string.wa_sdk_account_unbound);
                btn.setText(R.string.wa_sdk_bind);
                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount());

                dismissLoadingDialog();

                showShortToast(R.string.wa_sdk_unbind_account_success);

                result.setCode(code);
                result.setMessage(msg);
                // false marks this report as an unbind.
                UserManager.getInstance().notifyBindResult(false, result);
            }

            @Override
            public void onError(int code, String msg, WAResult unbindResult, Throwable t) {

                dismissLoadingDialog();

                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4049 == code) {
                    // 提示错误之后，禁止解绑
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableUnbindAccount(0);
                    showShortToast(R.string.wa_sdk_unbind_account_failed);

                } else {
                    showShortToast(R.string.wa_sdk_unbind_account_error);
                }

                // The button stays labelled unbind.
                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount());

                result.setCode(code);
                result.setMessage(msg);

                UserManager.getInstance().notifyBindResult(false, result);
            }

            @Override
            public void onCancel() {

                // Skipped once the fragment is detached, as in the bind path.
                if (getActivity() == null) {
                    return;
                }
                // UI updates and the report are posted to the activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount());
                        dismissLoadingDialog();

                        result.setCode(-100);
                        result.setMessage("Unbind canceled");
                        UserManager.getInstance().notifyBindResult(false, result);
                    }
                });
            }
        });
    }

    /**
     * Looks up the views, attaches the adapter and registers this fragment for the create and
     * switch buttons. Each of those two is shown only when its client parameter equals 1; with no
     * parameter result both keep the layout's visibility.
     */
    private void initViews(View view) {

        // 设置界面标题
        setActivityTitle();

        // 设置ListView适配器
        ListView listView = view.findViewById(R.id.wa_sdk_lv_account_list);
        listView.setAdapter(mAdapter);

        mLoadingPb = view.findViewById(R.id.pb_account_manager_loading);

        mCreateBtn = view.findViewById(R.id.wa_sdk_btn_account_create);
        mCreateBtn.setOnClickListener(this);

        mSwitchBtn = view.findViewById(R.id.wa_sdk_btn_account_switch);
        mSwitchBtn.setOnClickListener(this);

        final WAParameterResult result = WASdkOnlineParameter.getInstance().getClientParameter();
        if (result != null) {
            mCreateBtn.setVisibility(1 == result.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            mSwitchBtn.setVisibility(1 == result.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the rows from the given login types. Empty platforms and "GUEST" are dropped.
     * Web-login platforms are looked up as "WEB_LOGIN", but the row keeps the original loginType,
     * so it still binds under its own platform name. Then accounts load if not yet loaded.
     */
    private void showLoginTypes(Collection<WASdkLoginType> collection) {

        if (collection == null) {
            return;
        }

        // false on clear and add defers all redrawing to the one notify after the loop.
        mAdapter.clearItems(false);
        for (WASdkLoginType loginType : collection) {
            String platform = loginType.getPlatform();

            if (!StringUtil.isEmpty(platform) && !"GUEST".equals(platform)) {

                if (WASdkProperties.getInstance().isWebLoginPlatform(platform)) {
                    platform = "WEB_LOGIN";
                }

                // 只显示APP支持的方式
                if (mModuleComponents.containsKey(platform)) {
                    mAdapter.addItem(loginType, false);
                }
            }
        }

        mAdapter.notifyDataSetChanged();

        // 显示已绑定账号信息
        if (!mAccountLoaded) {
            loadAccounts();
        }
    }

    /**
     * Binds any platform other than "WINGA" behind a loading dialog. Cancelling it asks
     * UserManager to cancel binding, sets cancelRemote and re-enables the button, so a success
     * arriving after that is dropped without updating mAccounts or reporting.
     */
    private void bindPlatformAccount(String platform, TextView idTv, Button btn) {

        if (mAccounts.containsKey(platform)) {
            return;
        }

        // cancelRemote is shared with loadAccounts and may be left true by an earlier cancel,
        // which would make this bind's success be dropped.
        cancelRemote = false;

        // 显示加载进度条
        showLoading("", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserManager.getInstance().cancelBinding();
                cancelRemote = true;
                btn.setEnabled(true);
            }
        });

        btn.setEnabled(false);

        // 调用SDK绑定
        UserManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {

            @Override
            public void onSuccess(int code, String msg, WABindResult bindResult) {

                dismissLoadingDialog();

                if (cancelRemote) {
                    return;
                }

                // Built from platform and user id only, so the row shows the platform user id.
                WAAccount account = new WAAccount();
                account.setPlatform(bindResult.getPlatform());
                account.setPlatformUserId(bindResult.getPlatformUserId());

                mAccounts.put(account.getPlatform(), account);

                // 修改文字信息
                idTv.setText(displayId(account.getPlatformUserId()));

                btn.setText(R.string.wa_sdk_unbind);
                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount());

                // 提示绑定成功
                showLongToast(R.string.wa_sdk_bind_account_success);

                UserManager.getInstance().notifyBindResult(true, bindResult);
            }

            @Override
            public void onError(int code, String msg, WABindResult bindResult, Throwable t) {

                dismissLoadingDialog();

                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4018 == code) {
                    showShortToast(R.string.wa_sdk_account_bound_other_user);
                } else if (4048 == code) {
                    // 提示错误之后，禁止绑定
                    showShortToast(R.string.wa_sdk_bind_account_failed);
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                } else {
                    showShortToast(R.string.wa_sdk_bind_account_error);
                }

                btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount());

                WABindResult result = new WABindResult();
                result.setCode(code);
                result.setMessage(msg);
                result.setPlatform(platform);
                UserManager.getInstance().notifyBindResult(true, result);
            }

            @Override
            public void onCancel() {

                // With the fragment detached, nothing is done: the button is not reset and no
                // cancel is reported.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            btn.setEnabled(1 == WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount());
                            dismissLoadingDialog();

                            WABindResult result = new WABindResult();
                            result.setCode(-100);
                            result.setMessage("Bind canceled");
                            UserManager.getInstance().notifyBindResult(true, result);
                        }
                    });
                }
            }

            @Override
            public void onLoginAccount(String s) {

            }

            @Override
            public void onBindingAccount(String currentPlatform, String platform) {

            }
        });
    }

    /**
     * Does nothing for a platform not in mAccounts. "WINGA" is never unbound and gets the "not
     * allowed" dialog. With more than one entry, the unbind runs at once. With exactly one entry,
     * a warning lets the user go on only if the guest list holds this device's client id;
     * otherwise the "not allowed" dialog shows.
     */
    private void confirmUnbind(String platform, String platformUserId, TextView idTv, Button btn) {

        if (mAccounts.isEmpty() || !mAccounts.containsKey(platform)) {
            return;
        }

        if ("WINGA".equals(platform)) {
            new AlertDialogBuilder(getActivity())
                    .setTitle(R.string.wa_sdk_unbind_account)
                    .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                    .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> cancelUnbindDialog(dialog, which))
                    .show();

        } else {
            // The count includes a GUEST account stored by loadAccounts; for example, one platform
            // plus another device's GUEST gives size 2 and unbinds without warning.
            boolean hasOtherBoundAccounts = mAccounts.size() > 1;

            if (hasOtherBoundAccounts) {

                unbindAccount(platform, platformUserId, idTv, btn);

            } else if (mAccounts.size() == 1 && mGuestTokenIdList.contains(WACoreProxy.getClientId(getActivity()))) {

                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.wa_sdk_warning)
                        .setMessage(R.string.wa_sdk_warning_last_account)
                        .setNegativeButton(R.string.wa_sdk_cancel, (dialog, which) -> cancelBindDialog(dialog, which))
                        .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> unbindConfirmed(platform, platformUserId, idTv, btn, dialog, which))
                        .show();
            } else {
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.wa_sdk_unbind_account)
                        .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                        .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> cancelDialog(dialog, which))
                        .show();
            }
        }
    }

    private static void cancelUnbindDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Closes the warning before unbindAccount opens its loading dialog.
     */
    private void unbindConfirmed(String platform, String platformUserId, TextView idTv, Button btn, DialogInterface dialog, int which) {
        dialog.cancel();
        unbindAccount(platform, platformUserId, idTv, btn);
    }

    /**
     * Does nothing unless the host is a WAAccountActivity, so in any other host the screen stays
     * open.
     */
    private void finishWithResult(int resultCode, Bundle extra) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(resultCode, extra);
            accountActivity.exit();
        }
    }

    /**
     * One row per login type added by showLoginTypes. Each row's text and button are worked out
     * from mAccounts whenever the row is drawn, so a notifyDataSetChanged after mAccounts changes
     * redraws the right state.
     */
    private class AccountAdapter extends BaseAdapter {

        private final List<WASdkLoginType> mData = new ArrayList<>();

        /**
         * Null is ignored; update false lets the caller add many rows and redraw once.
         */
        public void addItem(WASdkLoginType data, boolean update) {
            if (data == null) {
                return;
            }
            mData.add(data);
            if (update) {
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 显示数据
            AccountViewHolder holder;
            if (convertView == null) {
                // Row views are inflated once and their children cached in the tag, so recycled
                // views skip the lookups.
                convertView = View.inflate(getActivity(), R.layout.wa_sdk_item_bind_account, null);
                holder = new AccountViewHolder();
                holder.label = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
                holder.accountId = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
                holder.bindButton = convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }

            // A final copy for the click listener below, which needs the row's current views.
            final AccountViewHolder clickHolder = holder;

            // 获取Item
            final WASdkLoginType loginType = getItem(position);
            String platform = loginType.getPlatform();

            // 显示平台名
            String platformName = WASdkProperties.getInstance().getChannelDisplayName(platform);
            // Label reads as the channel display name followed by ": ".
            holder.label.setText(String.format("%s: ", platformName));

            // Holds the unbind parameter for bound rows and the bind parameter for unbound ones;
            // the button is enabled only when accounts have loaded and this value equals 1.
            int enableBind;

            // 账号ID或绑定
            if (mAccounts.containsKey(loginType.getPlatform())) {
                WAAccount account = mAccounts.get(loginType.getPlatform());
                if (account != null) {
                    String accountId = account.getPlatformUserId();
                    String email;

                    // "WINGA" rows show the mobile, or the email when the mobile is empty; other
                    // platforms show the platform user id.
                    if ("WINGA".equals(account.getPlatform())) {
                        accountId = account.getMobile();
                        email = account.getEmail();

                        if (TextUtils.isEmpty(accountId)) {
                            accountId = email;
                        }
                    }
                    holder.accountId.setText(displayId(accountId));
                    holder.bindButton.setText(R.string.wa_sdk_unbind);
                }

                // 控制是否可以解绑
                enableBind = WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount();
            } else {
                holder.accountId.setText(R.string.wa_sdk_account_unbound);
                holder.bindButton.setText(R.string.wa_sdk_bind);

                // 从控制是否可以绑定
                enableBind = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount();
            }

            // 按钮监听
            holder.bindButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // mAccounts is read again at click time, so a bind or unbind done since the
                    // row was drawn is honoured. Unbound "WINGA" goes to bindAccount, any other
                    // unbound platform to bindPlatformAccount, and a bound one to confirmUnbind.
                    String platform = loginType.getPlatform();

                    // 查看是否已经绑定
                    final WAAccount account = mAccounts.get(platform);

                    if (account == null) {
                        // 目前支持绑定
                        if ("WINGA".equals(platform)) {
                            bindAccount(platform, clickHolder.accountId, clickHolder.bindButton);
                        } else {
                            bindPlatformAccount(platform, clickHolder.accountId, clickHolder.bindButton);
                        }
                    } else {
                        // 解绑
                        confirmUnbind(account.getPlatform(), account.getPlatformUserId(), clickHolder.accountId, clickHolder.bindButton);
                    }
                }
            });

            // 从控制是否可以绑定
            holder.bindButton.setEnabled(mAccountLoaded && 1 == enableBind);

            return convertView;
        }

        public void clearItems(boolean update) {
            mData.clear();

            if (update) {
                notifyDataSetChanged();
            }
        }

        @Override
        public WASdkLoginType getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position serves.
            return position;
        }

        private class AccountViewHolder {
            TextView label;
            TextView accountId;
            Button bindButton;
        }
    }
}
