/*
 * Shows the logged-in account's profile: nick, credit, avatar, login platform icon and a one-row
 * grid of its games, with buttons to log out, list orders and open settings. initData takes the
 * stored game list and initView builds the views from the stored account. initRequest then starts
 * GetUserInfoTask, which downloads fresh user info, saves it and refreshes the views through
 * resetViews. While attached, the fragment also observes account updates from LibPlatform, and
 * onUpdate refreshes the avatar and name. The title menu offers settings and a return to the game,
 * which closes the host activity.
 */
package com.sdk.libproject.home.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.adapter.LibMyGameAdapter;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibGame;
import com.sdk.libproject.bean.LibPayRecord;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.pay.LibPayRecordActivtity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;
import com.sdk.libproject.ui.setting.LibSettingActivity;
import com.sdk.libproject.ui.view.LibHiddenPopUp;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibToastManager;

import java.util.ArrayList;

public class LibPersonHomeFragment extends BaseFragment implements LibPlatform.AccountDateUpdateObserver {

    private Button mExit;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_credit;
    private GridView gv_mygame;

    /**
     * This is the same list object that the grid adapter is built with; resetViews refills it in
     * place rather than replacing it.
     */
    private ArrayList<LibGame> mGameList;
    private LibMyGameAdapter mAdapter;


    @Override
    protected void initData() {
        // The list is read before any view exists, so the setMyGameImageGrid call in initView can
        // build the grid from it.
        mGameList = LibPlatform.getInstance().getCurrentAccount().getGameList();
        // 获取帐号信息
    }

    @Override
    protected void initRequest() {
        // -1 表示无网络
        if (LibNetworkUtil.getInstance(getActivity()).getNetworkType() != -1) {
            // Without a network, the views keep the values read from the stored account.
            new GetUserInfoTask().execute();
        }
    }

    @Override
    protected void initTitle() {
        mBtn_TitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPopUp(view);
            }
        });
        mTextView_TitleMiddle.setText("我的账号");
    }

    @Override
    protected View initView(View contentView) {

        // The view is inflated with no parent, and BaseFragment then adds the returned view into
        // its content container.
        View accountView = mActivity.getLayoutInflater().inflate(getResId("lib_activity_account", "layout"), null);
        mExit = (Button) accountView.findViewById(getResId("lib_acount_exit", "id"));
        mExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出当前帐号
                LibPlatform.getInstance().logoutAccount(mContext);

                // The logout happens before navigation. REORDER_TO_FRONT brings an existing
                // LibSelectAccountActivity in the task forward instead of stacking a new one, and
                // finishing the host removes this screen.
                Intent intent = new Intent(getActivity(), LibSelectAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                getActivity().finish();
            }
        });

        Button mOrders = (Button) accountView.findViewById(getResId("lib_myorders","id"));
        mOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new task, and each task shows its own progress dialog.
                new GetMyOrdersTask().execute();
            }
        });

        iv_avatar = (ImageView) accountView.findViewById(getResId("lib_account_avatar","id"));
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingIntent = new Intent(getActivity(),LibSettingActivity.class);
                // Uses the same request code as the menu's settings item.
                startActivityForResult(settingIntent, LibConstants.REQUEST_CODE_LIBSETTINGCODE);
            }
        });
        tv_name = (TextView) accountView.findViewById(getResId("lib_account_username", "id"));
        // Name and credit come from the stored account here; GetUserInfoTask overwrites them after
        // a successful download.
        tv_name.setText(LibPlatform.getInstance().getCurrentAccount().getNick());
        tv_credit = (TextView) accountView.findViewById(getResId("lib_account_credit","id"));
        // The credit is shown as plain digits, e.g. 120 becomes "120".
        tv_credit.setText(Integer.toString(LibPlatform.getInstance().getCurrentAccount().getCredit()));
        gv_mygame = (GridView) accountView.findViewById(getResId("lib_account_mygame","id"));

        // 设置头帐号来源图标
        ImageView mPlatform = (ImageView) accountView.findViewById(getResId("lib_account_platform_icon","id"));
        // Each login platform picks an icon. Any other value keeps the layout's default image.
        switch (LibPlatform.getInstance().getCurrentAccount().getPlatform()) {
            case LibAccount.PLATFORM_173:
                mPlatform.setImageResource(getResId("lib_nick_icon_173", "drawable"));
                break;

            case LibAccount.PLATFORM_QQ:
                mPlatform.setImageResource(getResId("lib_nick_icon_qq", "drawable"));
                break;

            case LibAccount.PLATFORM_SINA:
                mPlatform.setImageResource(getResId("lib_nick_icon_sina", "drawable"));
                break;
            case LibAccount.PLATFORM_PWRD:
                mPlatform.setImageResource(getResId("lib_nick_icon_pwrd", "drawable"));
                break;
        }

        // The grid is filled here only when the stored game list is non-empty.
        setMyGameImageGrid();

        return accountView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts while the fragment is attached; onDetach removes it, so updates stop
        // reaching a detached fragment.
        LibPlatform.getInstance().registerAccountObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LibPlatform.getInstance().unRegisterAccountObserver(this);
    }

    @Override
    public void onUpdate(LibAccount account) {
        // setAvatar reads the platform's current account rather than the passed one, so it also
        // runs when account is null.
        setAvatar();
        // An empty nick does not clear the name already shown.
        // A bind-info answer that arrives after the logout notifies with no account.
        if (account != null && !TextUtils.isEmpty(account.getNick())) {
            tv_name.setText(account.getNick());
        }
    }

    /**
     * Called after GetUserInfoTask has saved a downloaded account. It reads the platform's current
     * account again and does nothing when there is none.
     */
    private void resetViews() {
        if (LibPlatform.getInstance().getCurrentAccount() != null) {
            tv_name.setText(LibPlatform.getInstance().getCurrentAccount().getNick());
            tv_credit.setText(Integer.toString(LibPlatform.getInstance().getCurrentAccount().getCredit()));
            setAvatar();
            // If a list already exists, it is refilled in place and the grid is built again for it,
            // so an empty grid gets its games and a changed list its columns. Otherwise the grid is
            // built here for the first time.
            if (mGameList != null) {
                ArrayList<LibGame> games = LibPlatform.getInstance().getCurrentAccount().getGameList();
                mGameList.clear();
                mGameList.addAll(games);
                setMyGameImageGrid();
            } else {
                mGameList = LibPlatform.getInstance().getCurrentAccount().getGameList();
                setMyGameImageGrid();
            }
        }

    }

    private void setAvatar(){
        if(LibPlatform.getInstance().getCurrentAccount() != null)
            if(!TextUtils.isEmpty(LibPlatform.getInstance().getCurrentAccount().getAvatar())){
                LibImageLoad.getInstance(getActivity()).loadImage(iv_avatar, LibPlatform.getInstance().getCurrentAccount().getAvatar(), getResources().getDrawable(getResId("lib_account_avatar","drawable")));
            }
    }


    private void setMyGameImageGrid() {
        // A null or empty list leaves the grid as the layout defines it.
        if (mGameList != null && !mGameList.isEmpty()) {
            gv_mygame.setVisibility(View.VISIBLE);
            // One column per game keeps all games in a single row.
            gv_mygame.setNumColumns(mGameList.size()); // 每行显示的个数
            gv_mygame.setStretchMode(GridView.NO_STRETCH);
            Bitmap background = BitmapFactory.decodeResource(getResources(), getResId("lib_account_mygame","drawable"));
            // The column width is the drawable's width W, the spacing is W/4 with integer
            // division, and the grid width reserves W + W/4 per game. For example, W = 100 and 3
            // games gives a spacing of 25 and a width of 3 * 125 = 375.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mGameList.size() * (background.getWidth() / 4 + background.getWidth()), LinearLayout.LayoutParams.WRAP_CONTENT);
            gv_mygame.setLayoutParams(layoutParams);
            gv_mygame.setColumnWidth(background.getWidth());
            gv_mygame.setHorizontalSpacing(background.getWidth() / 4);
            mAdapter = new LibMyGameAdapter(getActivity(), background.getWidth(), mGameList);
            gv_mygame.setAdapter(mAdapter);
            gv_mygame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
        }
    }

    public void showMenuPopUp(){
        // Opens the menu anchored at the right title button, for callers that have no view at
        // hand.
        showMenuPopUp(mBtn_TitleRight);
    }


    @Override
    protected void showMenuPopUp(View view) {
//        设置menu布局
        if (mHiddenPopUp == null) {
            mHiddenPopUp = new LibHiddenPopUp(getActivity());
            // Item positions are fixed: 0 is settings and 1 is return to game, matching the click
            // handler below.
            mHiddenPopUp.setItems(new String[]{"设置",LibHiddenPopUp.RETURNGAME_TEXT});
            mHiddenPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mHiddenPopUp.hidePopupWindow();
                    // The popup is hidden before the chosen action starts.
                    if (i == 0){
                        Intent settingIntent = new Intent(getActivity(),LibSettingActivity.class);
                        startActivityForResult(settingIntent, LibConstants.REQUEST_CODE_LIBSETTINGCODE);
                    } else if (i == 1) {
                        // The host must be a LibAccountActivity; RESULT_OK is set before
                        // finishSelf so the caller receives it.
                        getActivity().setResult(Activity.RESULT_OK);
                        ((LibAccountActivity) getActivity()).finishSelf();
                    }
                }
            });
        }
//        显示或隐藏菜单
        mHiddenPopUp.showAndHide(view);
    }


    private class GetUserInfoTask extends AsyncTask<Integer, Integer, LibAccount> {


        @Override
        protected LibAccount doInBackground(Integer... params) {
            LibDownloader downloader = new LibDownloader(getActivity());

            // The download uses the current account and runs off the UI thread.
            LibAccount account = downloader.getUserInfo(LibPlatform.getInstance().getCurrentAccount());

            if (account != null) {
                // The stored account's bind info is carried onto the downloaded account before it
                // is saved.
                account.setBindInfo(LibPlatform.getInstance().getCurrentAccount(getActivity()).getBindInfo());
                // The account is saved only when the download returned one; a null result leaves
                // storage unchanged.
                LibAccountManager.updateAccount(mContext, account);
            }
            return account;
        }

        @Override
        protected void onPostExecute(LibAccount libAccount) {
            super.onPostExecute(libAccount);
            // The views are refreshed only after a successful download and while the fragment is
            // still added, so its views still exist.
            if (libAccount != null) {
                if (isAdded()) {
                    resetViews();
                }
            }
        }
    }

    private class GetMyOrdersTask extends AsyncTask<Integer,Integer,ArrayList<LibPayRecord>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created and shown on the UI thread before the background download
            // starts.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("正在获取数据，请稍候");
            dialog.show();
        }

        @Override
        protected ArrayList<LibPayRecord> doInBackground(Integer... integers) {
            // The pay records of the current account are downloaded off the UI thread.
            return new LibDownloader(getActivity()).getPayRecord(LibPlatform.getInstance().getCurrentAccount());
        }

        @Override
        protected void onPostExecute(ArrayList<LibPayRecord> libPayRecords) {
            super.onPostExecute(libPayRecords);
            // The dialog is dismissed before the isAdded check, so it closes even when the user
            // has left the screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A user who left the screen meanwhile gets neither the toast nor the records.
            if (!isAdded()) {
                return;
            }
            if (libPayRecords == null || libPayRecords.isEmpty()) {
                LibToastManager.makeToast(getActivity(), "您目前没有订单记录");
            } else {
                Intent intent = new Intent(getActivity(), LibPayRecordActivtity.class);
                // The records travel to the next screen as an extra under EXTRA_PAY_RECORD, and
                // the result comes back with the payment request code.
                intent.putExtra(LibConstants.EXTRA_PAY_RECORD, libPayRecords);
                startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBPAYMENTCODE);
            }
        }
    }
}
