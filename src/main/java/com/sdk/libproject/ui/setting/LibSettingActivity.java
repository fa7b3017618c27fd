/*
 * Shows the current account's nickname, email, phone and avatar as tappable rows and opens a child
 * screen for each setting. It registers itself as an account observer in initData and unregisters
 * in onDestroy, so onUpdate refreshes the rows whenever another screen notifies LibPlatform, as
 * the avatar upload does. The email and phone rows open a bind screen when the value is empty and
 * an unbind screen otherwise. A child that returns RESULT_OK makes this screen return RESULT_OK
 * and close.
 */
package com.sdk.libproject.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibLayoutUtil;
import com.sdk.libproject.util.LibStringUtil;

/**
 *
 * 账号绑定管理Activity.
 *
 */
public class LibSettingActivity extends BaseActivity implements View.OnClickListener, LibPlatform.AccountDateUpdateObserver {

    /**
     * Holds the account from creation time and is replaced by each onUpdate. The email and phone
     * rows choose between bind and unbind from it.
     */
    private LibAccount mLibAccount;
    private TextView mNicknameTextView;
    private TextView mPhoneTextView;
    private TextView mEmailTextView;
    private ImageView mAvatarImageView;
    private RelativeLayout mAvatarLayout;   //头像布局
    private RelativeLayout mNameLayout;     //昵称布局
    private RelativeLayout mEmailLayout;    //邮箱布局
    private RelativeLayout mPhoneNumLayout; //手机
    private RelativeLayout mModifyPwdLayout;//密码
    private RelativeLayout mBindLayout; //第三方绑定

    @Override
    protected void initData(Intent data) {
        mLibAccount = LibPlatform.getInstance().getCurrentAccount();
        mLibPlatform.registerAccountObserver(this);
    }

    @Override
    protected void initTitle() {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        mTitleMiddleTextView.setText("帐号设置");
    }

    @Override
    protected void initViews() {
        setContentLayout(getResId("lib_activity_setting","layout"));
        mAvatarLayout = (RelativeLayout) findViewById(getResId("lib_rl_avatar", "id"));
        mAvatarLayout.setOnClickListener(this);
        mNameLayout = (RelativeLayout) findViewById(getResId("lib_rl_name", "id"));
        mNameLayout.setOnClickListener(this);
        mEmailLayout = (RelativeLayout) findViewById(getResId("lib_rl_email", "id"));
        mEmailLayout.setOnClickListener(this);
        mPhoneNumLayout = (RelativeLayout) findViewById(getResId("lib_rl_phonenum", "id"));
        mPhoneNumLayout.setOnClickListener(this);
        // Looked up before the platform check so it can be hidden together with the password row.
        View modifyPwdTopDivider = findViewById(getResId("lib_above_modifypwd_divider", "id"));
        mModifyPwdLayout = (RelativeLayout) findViewById(getResId("lib_rl_modifypwd", "id"));
        mModifyPwdLayout.setOnClickListener(this);
        // 第三方绑定
        mBindLayout = (RelativeLayout) findViewById(getResId("lib_bind_layout", "id"));
        mBindLayout.setOnClickListener(this);


        //判断是否是联盟帐号登录
        int p = LibPlatform.getInstance().getCurrentAccount().getPlatform();
        if (p != 0) {
            mModifyPwdLayout.setVisibility(View.GONE);
            mPhoneNumLayout.setBackgroundResource(getResId("lib_block_item_bottom_background", "drawable"));
            int padding = LibLayoutUtil.GetPixelByDIP(this, 10);
            mPhoneNumLayout.setPadding(padding, padding, padding, padding);
            //隐藏修改密码上添加的分割线
            modifyPwdTopDivider.setVisibility(View.GONE);
        }

        mAvatarImageView = (ImageView) findViewById(getResId("lib_setting_avatar", "id"));
        mNicknameTextView = (TextView) findViewById(getResId("lib_nickname", "id"));
        mEmailTextView = (TextView) findViewById(getResId("lib_email", "id"));
        mPhoneTextView = (TextView) findViewById(getResId("lib_phonenum", "id"));
        setViewData(mLibAccount);
    }


    /**
     * 设置页面数据
     *
     */
    private void setViewData(LibAccount account) {
        if (account != null) {
            mNicknameTextView.setText(account.getNick());
            // An empty email or phone leaves the view's current text in place rather than clearing
            // it.
            if (!LibStringUtil.isNullOrEmpty(account.getEmail())) {
                mEmailTextView.setText(account.getEmail());
            }
            if (!LibStringUtil.isNullOrEmpty(account.getPhone())) {
                mPhoneTextView.setText(account.getPhone());
            }
            if (!LibStringUtil.isNullOrEmpty(account.getAvatar())) {
                // Loads the avatar into the image view and passes the default avatar drawable
                // along. An empty avatar skips the load entirely.
                LibImageLoad.getInstance(this).loadImage(mAvatarImageView, account.getAvatar(), getResources().getDrawable(getResId("lib_account_avatar", "drawable")));
            }
        }
    }


    /**
     * 子页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts. A child that is cancelled or returns no result leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == getResId("lib_rl_avatar", "id")) {
            // Avatar changes come back through onUpdate rather than through onActivityResult,
            // because LibSetAvatarActivity finishes without setting a result.
            startActivityForResult(new Intent(this, LibSetAvatarActivity.class), LibConstants.REQUEST_CODE_LIBSETAVATAR);
        } else if (resId == getResId("lib_rl_name", "id")) {
            Intent intent = new Intent(this, LibModifyNickActivity.class);
            startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBSMODIFYNICK);
        } else if (resId == getResId("lib_rl_email", "id")) {
            // The account as onUpdate last gave it, so a binding made here is seen.
            if (LibStringUtil.isNullOrEmpty(mLibAccount.getEmail())) {
                startActivityForResult(new Intent(this, LibBindEmailActivity.class), LibConstants.REQUEST_CODE_LIBBINDEMAIL);    //绑定邮箱
            } else {
                //取消绑定邮箱
                Intent intent = new Intent(this, LibCancelBindActivity.class);
                // Email and phone unbinding share a request code and are told apart only by the
                // "account" extra.
                intent.putExtra(LibConstants.EXTRA_ACCOUNT, mLibAccount.getEmail());
                startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBCANCELBIND);
            }
        } else if (resId == getResId("lib_rl_phonenum", "id")) {
            if (LibStringUtil.isNullOrEmpty(mLibAccount.getPhone())) {
                startActivityForResult(new Intent(this, LibBindPhoneActivity.class), LibConstants.REQUEST_CODE_LIBBINDPHONE);       //绑定手机
            } else {
                //取消绑定手机
                Intent intent = new Intent(this, LibCancelBindActivity.class);
                intent.putExtra(LibConstants.EXTRA_ACCOUNT, mLibAccount.getPhone());
                startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBCANCELBIND);
            }
        } else if (resId == getResId("lib_rl_modifypwd", "id")) {
            Intent intent = new Intent(this, LibModifyPWDActivity.class);
            startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBMODIFYPWD);
        } else if (resId == getResId("lib_goback", "id")) {
            finish();
        } else if (resId == getResId("lib_more", "id")) {
            showMenuPopUp(v);
        } else if (resId == getResId("lib_bind_layout", "id")) {
            // 选择绑定第三方
            startActivityForResult(new Intent(this, LibBindThirdPartyActivity.class), LibConstants.REQUEST_CODE_BIND_THIRD_PARTY);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLibPlatform.unRegisterAccountObserver(this);//ACT销毁后移除observer
    }

    @Override
    public void onUpdate(LibAccount account) {
        // Called when LibPlatform notifies its observers; replaces the cached account and redraws
        // the rows from it.
        mLibAccount = account;
        setViewData(account);
    }

}
