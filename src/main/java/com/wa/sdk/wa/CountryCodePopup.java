package com.wa.sdk.wa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 国际区号选择弹出窗口。
 * <p>
 * 以 PopupWindow 形式展示国家/地区列表，提供以下交互能力：
 * <ul>
 * <li>支持区号/国家简码/国家名三种搜索模式，通过正则自动识别输入意图</li>
 * <li>实时搜索过滤，输入变化后 1 秒延迟刷新列表（通过 Handler 实现防抖）</li>
 * <li>RecyclerView 展示国家列表，含国旗图标、国家名、区号</li>
 * <li>选中后回调 {@link OnCountrySelectedListener#onCountryPicked} 通知调用方</li>
 * </ul>
 */
public class CountryCodePopup extends PopupWindow {

    /** 所有国家列表数据源 */
    private final ArrayList<CountryInfo> allCountries = new ArrayList<>();

    /** 过滤后的国家列表（搜索过滤结果） */
    private final ArrayList<CountryInfo> filteredCountries = new ArrayList<>();

    /** 用户选中国家后的回调监听器 */
    private OnCountrySelectedListener listener;

    /** 国家列表 RecyclerView 适配器 */
    private CountryAdapter adapter;

    /** 国家列表 RecyclerView */
    private RecyclerView countryList;

    /** 空数据提示视图（搜索无结果时显示） */
    private View emptyView;

    /**
     * 创建国际区号选择弹窗。
     *
     * @param context 上下文，用于初始化 PopupWindow 和加载布局
     * @param countries 国家信息数据源列表
     * @param popupWidth 弹窗期望宽度（像素），实际宽度会额外加上边距补偿
     */
    public CountryCodePopup(Context context, List<CountryInfo> countries, int popupWidth) {
        super(context);
        // The given list is copied here, so later changes to the caller's list are not seen.
        this.allCountries.addAll(countries);
        // initView must run first. setupRecyclerView reads getContentView() and countryList, which
        // initView sets.
        initView(context, popupWidth);
        setupRecyclerView();
    }

    /**
     * 初始化 RecyclerView：绑定适配器、设置点击回调、加载全部国家到过滤列表。
     */
    private void setupRecyclerView() {
        Context context = getContentView().getContext();

        adapter = new CountryAdapter();
        adapter.setItemClickListener(country -> onCountrySelected(context, country));
        countryList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        countryList.setLayoutManager(layoutManager);

        // 初始化为展示全部国家
        filteredCountries.addAll(allCountries);
        showCountries(filteredCountries);
    }

    /**
     * 初始化弹窗布局与控件。
     * <p>
     * 设置弹窗宽度（原始宽度 + 边距补偿），
     * 绑定搜索输入框的文本变化监听，获取 RecyclerView 和空数据视图引用。
     *
     * @param context 上下文
     * @param popupWidth 期望宽度（像素）
     */
    private void initView(Context context, int popupWidth) {
        View contentView = View.inflate(context, R.layout.wa_sdk_popup_country_number, null);
        setContentView(contentView);
        LogUtil.w(LogTags.TAG, "WAIntlDialingCodePopup: widthInParent:" + popupWidth);
        // The 5 dp margin is added to the given width. With density 2.0 and popupWidth 300, the
        // width is 310 px.
        setWidth(popupWidth + getPopupMarginPx());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow must be focusable for the search EditText to receive keyboard input.
        setFocusable(true);

        EditText searchEditText = contentView.findViewById(R.id.wa_edt_search);
        searchEditText.addTextChangedListener(searchWatcher);

        countryList = contentView.findViewById(R.id.wa_recv_country_number);
        emptyView = contentView.findViewById(R.id.wa_tv_empty_data);
    }

    /**
     * 返回弹窗边距的像素值（5dp 转换为像素，四舍五入）。
     * <p>
     * 用于在 {@link #initView} 中补偿宽度、在 {@link #showBelow} 中补偿偏移。
     *
     * @return 边距像素值
     */
    private int getPopupMarginPx() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 7.5 + 0.5
        // gives 8.
        return (int) (5 * metrics.density + 0.5f);
    }

    /**
     * 用户选中国家回调。
     * <p>
     * 记录日志后，通过 {@link #listener} 将选中的国家信息和对应国旗资源 ID 传递给调用方，
     * 最后关闭弹窗。
     *
     * @param context 上下文（用于获取国旗资源 ID）
     * @param country 用户选中的国家信息
     */
    private void onCountrySelected(Context context, CountryInfo country) {
        String logMsg = "选择国家：" + country.getName() + "，简码：" + country.getCode()
                + "，区号：" + country.getDialingCode();
        LogUtil.d(LogTags.TAG, logMsg);
        // The listener is optional. The popup is dismissed whether or not one is set.
        if (listener != null) {
            listener.onCountryPicked(country, IntlDialingCodeUtils.getFlagResId(context, country.getCode()));
        }
        dismiss();
    }

    /**
     * 在指定父容器中锚点视图下方显示弹窗。
     * <p>
     * 根据锚点在父容器中的坐标和边距补偿计算偏移后显示。
     *
     * @param anchor 锚点视图，弹窗将出现在它下方
     * @param parent 父容器，用于 offsetDescendantRectToMyCoords 坐标变换
     */
    public void showBelow(View anchor, ViewGroup parent) {
        Rect rect = new Rect();
        anchor.getDrawingRect(rect);
        parent.offsetDescendantRectToMyCoords(anchor, rect);
        // Shifts left by the anchor's left edge in parent coordinates plus half the margin. With
        // rect.left 40 and a 10 px margin, xOffset is -45.
        int xOffset = -rect.left - (getPopupMarginPx() / 2);
        int yOffset = rect.top;
        super.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * 更新 RecyclerView 中的国家列表数据。
     * <p>
     * 清空适配器数据后重新填充传入列表，并根据列表是否为空显示/隐藏空数据提示。
     *
     * @param countries 要展示的国家列表（可能是全部或过滤结果）
     */
    private void showCountries(ArrayList<CountryInfo> countries) {
        // The adapter keeps its own list, separate from filteredCountries. filterCountries clears
        // filteredCountries before refilling it, and that must not change the adapter's data
        // before notifyDataSetChanged runs.
        adapter.countries.clear();
        adapter.countries.addAll(countries);
        adapter.notifyDataSetChanged();

        if (countries.size() > 0) {
            countryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            countryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索输入框的文本变化监听器。
     * <p>
     * 使用 Handler 实现 1 秒延迟防抖：每次 afterTextChanged 触发时移除前一个待处理消息，
     * 然后重新发送 1 秒延迟消息，只有停止输入 1 秒后才执行实际搜索。
     * <p>
     * 搜索模式自动识别（通过 Pattern 正则匹配输入内容）：
     * <ul>
     * <li>区号模式：输入为 1-5 位数字（带可选 + 号）</li>
     * <li>国家简码模式：输入为 2 位字母（全小写或全大写）</li>
     * <li>名称模式：其他情况，按国家名匹配</li>
     * </ul>
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        /**
         * 搜索防抖 Handler，回调返回 true 表示消息已处理。
         */
        private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
            // The handler uses the main looper, so filtering may update the RecyclerView and the
            // empty view directly.
            filterCountries((String) message.obj);
            return true;
        });

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 文本变化前回调，无需处理
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 文本变化中回调，无需处理
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 延迟搜索：移除已排队的搜索任务，重新排队 1 秒延迟任务
            handler.removeMessages(100);
            // The same what value (100) is used for removeMessages and for the new message. Typing
            // "a" then "ab" within a second filters only "ab", 1000 ms after the last change.
            Message msg = new Message();
            msg.what = 100;
            // 通过 obj 携带搜索关键词
            msg.obj = s.toString();
            handler.sendMessageDelayed(msg, 1000);
        }

        /**
         * 根据搜索关键词过滤国家列表。
         * <p>
         * 通过 Pattern 正则自动识别搜索模式，然后遍历全部国家执行匹配：
         * <ul>
         * <li>区号模式：与带 + 号的区号匹配</li>
         * <li>国家简码模式：关键词转小写后与国家简码匹配</li>
         * <li>名称模式：与国家名匹配（忽略大小写）</li>
         * </ul>
         *
         * @param keyword 搜索关键词
         */
        private void filterCountries(String keyword) {
            filteredCountries.clear();
            // Empty or null input restores the full list instead of filtering.
            if (TextUtils.isEmpty(keyword)) {
                filteredCountries.addAll(allCountries);
                showCountries(filteredCountries);
                return;
            }

            // 正则匹配搜索模式
            boolean isAreaCode = Pattern.matches("^[+]?\\d{1,5}$", keyword);
            // Only all-lowercase or all-uppercase two-letter input counts as a country code. "Cn"
            // falls to name search, and "in" is treated as a code, not as part of a name. The
            // keyword is lowercased, so it matches only when getCode() holds lowercase letters.
            boolean isCountryCode = Pattern.matches("^[a-z]{2}$|^[A-Z]{2}$", keyword);

            for (int i = 0; i < allCountries.size(); i++) {
                CountryInfo country = allCountries.get(i);
                String cnName = country.getName(); // 国家名
                String countryCode = country.getCode();       // 国家简码
                String dialingCode = "+" + country.getDialingCode(); // 带 + 号的区号

                if (isAreaCode) {
                    // This is a substring match. "1" matches "+1", "+81", "+216" and so on.
                    if (dialingCode.contains(keyword)) {
                        filteredCountries.add(country);
                    }
                } else if (isCountryCode) {
                    if (countryCode.contains(keyword.toLowerCase())) {
                        filteredCountries.add(country);
                    }
                } else {
                    if (cnName.toLowerCase().contains(keyword.toLowerCase())) {
                        filteredCountries.add(country);
                    }
                }
            }

            showCountries(filteredCountries);
        }
    };

    /**
     * 设置国家选中回调监听器。
     *
     * @param listener 回调监听器，用户选中国家后触发
     */
    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 国家列表 RecyclerView 适配器。
     * <p>
     * 管理国家数据列表的渲染，通过 {@link OnCountryItemClickListener} 将点击事件冒泡给外部。
     */
    private static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
        /** 数据列表 */
        private final List<CountryInfo> countries = new ArrayList<>();

        /** Item 点击回调 */
        private OnCountryItemClickListener listener;

        /**
         * 设置 Item 点击监听器。
         *
         * @param listener 点击监听器
         */
        public void setItemClickListener(OnCountryItemClickListener listener) {
            this.listener = listener;
        }

        /** 创建 CountryViewHolder，加载国家条目布局 */
        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wa_sdk_item_country_number, parent, false);
            return new CountryViewHolder(view);
        }

        /** 绑定指定位置数据到 ViewHolder */
        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            holder.bind(countries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        /**
         * 国家 Item 点击回调接口。
         */
        public interface OnCountryItemClickListener {
            /**
             * 某个国家条目被点击。
             *
             * @param countryInfo 被点击的国家信息
             */
            void onItemClicked(CountryInfo countryInfo);
        }
    }

    /**
     * 国家列表条目持有者。
     * <p>
     * 管理单个国家 Item 的视图绑定，展示国旗、国家名和区号，
     * 点击时通过 {@link CountryAdapter.OnCountryItemClickListener} 回调传递选中国家。
     */
    private static class CountryViewHolder extends RecyclerView.ViewHolder {

        /** 国旗图标视图 */
        private ImageView flagView;

        /** 国家名视图 */
        private TextView nameView;

        /** 区号数字视图 */
        private TextView numberView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.wa_iv_flag);
            nameView = itemView.findViewById(R.id.wa_tv_name);
            numberView = itemView.findViewById(R.id.wa_tv_number);
        }

        /**
         * 绑定国家数据到条目视图。
         * <p>
         * 加载国旗图片、显示国家名和区号，设置点击事件通知外部。
         *
         * @param countryInfo 国家信息数据
         * @param listener 点击监听器
         */
        public void bind(CountryInfo countryInfo, CountryAdapter.OnCountryItemClickListener listener) {
            Context context = itemView.getContext();
            String cnName = countryInfo.getName(); // 国家名
            String countryCode = countryInfo.getCode();    // 国家简码
            String dialingCode = "+" + countryInfo.getDialingCode(); // 带 + 号的区号

            flagView.setImageResource(IntlDialingCodeUtils.getFlagResId(context, countryCode));
            nameView.setText(cnName);
            numberView.setText(dialingCode);

            itemView.setOnClickListener(v -> listener.onItemClicked(countryInfo));
        }
    }

    /**
     * 国家选中回调接口。
     * <p>
     * 当用户在 {@link CountryCodePopup} 中点选某个国家时触发此回调，
     * 调用方可通过此接口获取用户选中的国家信息和对应国旗资源 ID。
     */
    public interface OnCountrySelectedListener {
        /**
         * 用户选中国家的回调。
         *
         * @param country 选中的国家信息
         * @param flagResId 该国家对应国旗的 drawable 资源 ID
         */
        void onCountryPicked(CountryInfo country, int flagResId);
    }
}
