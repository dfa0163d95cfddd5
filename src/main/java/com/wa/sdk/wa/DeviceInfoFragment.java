/*
 * Shows device identifiers and build details for inspection, lets each identifier be copied, and
 * edits a stored set of UMP test settings. Each identifier row is filled the same way: the value
 * becomes both the TextView text and the button's tag, and the button is enabled only when the
 * value is non-empty; onClick then copies the tag. The three UMP toggles and the device-id field
 * are loaded from a preferences file named "wa_sdk_ump_test_config", and any toggle change writes
 * all four values back. Build, locale, storage and SIM details are appended as text each time the
 * view is created.
 */
package com.wa.sdk.wa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.firebase.WAPushProxy;

/**
 * Registers itself as the click listener for the four copy buttons, and onClick tells them apart
 * by view id.
 */
public class DeviceInfoFragment extends BaseFragment {

    private void initViews(View rootView) {
        TextView tvClientId = rootView.findViewById(R.id.wa_sdk_tv_client_id);
        Button btnGetClientId = rootView.findViewById(R.id.wa_sdk_btn_get_client_id);
        btnGetClientId.setOnClickListener(this);
        String clientId = WACoreProxy.getClientId(getActivity());
        // An empty value disables the button and shows "" in the text view, while the tag still
        // holds the raw value.
        btnGetClientId.setEnabled(!StringUtil.isEmpty(clientId));
        btnGetClientId.setTag(clientId);
        tvClientId.setText(StringUtil.isEmpty(clientId) ? "" : clientId);

        TextView tvIMEI = rootView.findViewById(R.id.wa_sdk_tv_imei);
        Button btnGetIMEI = rootView.findViewById(R.id.wa_sdk_btn_get_imei);
        btnGetIMEI.setOnClickListener(this);
        String deviceId = WAUtil.getDeviceId(getActivity());
        btnGetIMEI.setEnabled(!StringUtil.isEmpty(deviceId));
        btnGetIMEI.setTag(deviceId);
        tvIMEI.setText(StringUtil.isEmpty(deviceId) ? "" : deviceId);

        TextView tvAndroidId = rootView.findViewById(R.id.wa_sdk_tv_android_id);
        Button btnGetAndroidId = rootView.findViewById(R.id.wa_sdk_btn_get_android_id);
        btnGetAndroidId.setOnClickListener(this);
        String androidId = WAUtil.getAndroidId(getActivity());
        btnGetAndroidId.setEnabled(!StringUtil.isEmpty(androidId));
        btnGetAndroidId.setTag(androidId);
        tvAndroidId.setText(StringUtil.isEmpty(androidId) ? "" : androidId);

        TextView tvFirebaseToken = rootView.findViewById(R.id.wa_sdk_tv_firebase_token);
        Button btnGetFirebaseToken = rootView.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        btnGetFirebaseToken.setOnClickListener(this);
        String firebaseToken = WAPushProxy.getFirebaseDeviceToken();
        btnGetFirebaseToken.setEnabled(!StringUtil.isEmpty(firebaseToken));
        btnGetFirebaseToken.setTag(firebaseToken);
        tvFirebaseToken.setText(StringUtil.isEmpty(firebaseToken) ? "" : firebaseToken);

        // UMP 测试配置
        umpDebugToggle = rootView.findViewById(R.id.tbtn_ump_debug);
        // The toggle fields must be assigned before loadUmpConfig, which writes straight into
        // them.
        umpEeaToggle = rootView.findViewById(R.id.tbtn_ump_eea);
        umpResetToggle = rootView.findViewById(R.id.tbtn_ump_reset);
        umpDeviceIdEdit = rootView.findViewById(R.id.edt_ump_device_id);

        // Loaded before the listeners are attached, so the setChecked calls here do not trigger
        // saveUmpConfig.
        loadUmpConfig();

        // 设置开关监听
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            onToggleChanged(buttonView, isChecked);
        };
        umpDebugToggle.setOnCheckedChangeListener(listener);
        umpEeaToggle.setOnCheckedChangeListener(listener);
        umpResetToggle.setOnCheckedChangeListener(listener);

        TextView tvFirst = rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);
        // append adds to any text the layout already defines for this view, in the order written
        // here.
        tvFirst.append("Version\n");
        tvFirst.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + "\n");
        tvFirst.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + "\n");
        tvFirst.append("\nHardware\n");
        tvFirst.append("Build.BOARD: " + WAUtil.getClientBoard() + "\n");
        tvFirst.append("Build.DEVICE: " + WAUtil.getClientDevice() + "\n");
        tvFirst.append("Build.ID: " + WAUtil.getClientBuildId() + "\n");
        tvFirst.append("Build.BRAND: " + WAUtil.getClientBrand() + "\n");
        tvFirst.append("Build.MODEL: " + WAUtil.getClientModel() + "\n");
        tvFirst.append("\nStorage\n");
        tvFirst.append("Storage Size: " + WAUtil.getStorageSize(getActivity()) + "\n");

        TextView tvLast = rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        tvLast.append("Build.TIME：" + WAUtil.getClientBuildTime() + "\n");
        tvLast.append("Country Code：" + WAUtil.getCurrentCountryCode() + "\n");
        tvLast.append("Language：" + WAUtil.getCurrentLanguage(getActivity()) + "\n");
        tvLast.append("Device Name：" + WAUtil.getDeviceName() + "\n");
        // Stays "" if getting the telephony service or reading the operator throws, so the SIM
        // line still prints with an empty value.
        String simOperator = "";
        try {
            TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = telManager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
        tvLast.append("SIM Operator：" + simOperator + "\n");
    }

    private void copyToClipboard(CharSequence text) {
        // Copies as plain text labelled "text", then shows a toast confirming the copy.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);

        showShortToast(R.string.wa_sdk_already_copy_to_clipboard);
    }

    /**
     * UMP 调试开关控件引用
     */
    private ToggleButton umpDebugToggle;
    /**
     * Assigned in initViews; loadUmpConfig and saveUmpConfig both read them, so those calls must
     * come after the lookups.
     */
    private ToggleButton umpEeaToggle;
    private ToggleButton umpResetToggle;
    private EditText umpDeviceIdEdit;

    /**
     * 加载 UMP 测试配置
     */
    private void loadUmpConfig() {
        // Four keys are read from the same file; a key that is missing falls back to false, or to
        // "" for the device id.
        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(
                getContext(),
                "wa_sdk_ump_test_config"
        );
        boolean debugEnabled = prefHelper.getBoolean(
                "wa_sdk_ump_test_debug",
                false
        );
        boolean geographyEeaEnabled = prefHelper.getBoolean(
                "wa_sdk_ump_test_eea",
                false
        );
        boolean resetConsentEnabled = prefHelper.getBoolean(
                "wa_sdk_ump_test_reset",
                false
        );
        String testDeviceId = prefHelper.getString(
                "wa_sdk_ump_test_device_id",
                ""
        );

        umpDebugToggle.setChecked(debugEnabled);
        umpEeaToggle.setChecked(geographyEeaEnabled);
        umpResetToggle.setChecked(resetConsentEnabled);
        umpDeviceIdEdit.setText(testDeviceId);
    }

    /**
     * 保存 UMP 测试配置
     */
    private void saveUmpConfig() {
        boolean debugEnabled = umpDebugToggle.isChecked();
        boolean geographyEeaEnabled = umpEeaToggle.isChecked();
        boolean resetConsentEnabled = umpResetToggle.isChecked();
        // Saved untrimmed and as typed; editing this box alone does not save it, because only a
        // toggle change calls saveUmpConfig.
        String testDeviceId = umpDeviceIdEdit.getText().toString();

        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(
                getContext(),
                "wa_sdk_ump_test_config"
        );
        prefHelper.saveBoolean(
                "wa_sdk_ump_test_debug",
                debugEnabled
        );
        prefHelper.saveBoolean(
                "wa_sdk_ump_test_eea",
                geographyEeaEnabled
        );
        prefHelper.saveBoolean(
                "wa_sdk_ump_test_reset",
                resetConsentEnabled
        );
        prefHelper.saveString(
                "wa_sdk_ump_test_device_id",
                testDeviceId
        );
    }


    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // A null tag means the identifier was not available, so nothing is copied.
        if (null == data) return;

        // All four branches copy the same way; the id checks only limit copying to these buttons.
        if (R.id.wa_sdk_btn_get_client_id == v.getId()) {
            copyToClipboard(String.valueOf(data));
        } else if (R.id.wa_sdk_btn_get_imei == v.getId()) {
            copyToClipboard(String.valueOf(data));
        } else if (R.id.wa_sdk_btn_get_android_id == v.getId()) {
            copyToClipboard(String.valueOf(data));
        } else if (R.id.wa_sdk_btn_get_firebase_token == v.getId()) {
            copyToClipboard(String.valueOf(data));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, then filled by initViews on every call, so
        // the appended text is rebuilt each time the view is created.
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);
        initViews(rootView);
        return rootView;
    }
    /**
     * 开关状态改变监听
     */
    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        // 保存配置到 SharedPreferences
        saveUmpConfig();
    }
}
