/*
 * Feeds a ListView with one row per LibAccount. Each row shows the nickname, a platform icon, a
 * delete button that appears only in edit mode, and a background picked by the row's place in the
 * list. Layouts, ids and drawables are looked up by name at runtime through getResId. The list is
 * held by reference, so an owner that edits it in place must then call notifyDataSetChanged.
 * setAdapterData swaps the list and refreshes, while setIsEdit only stores the flag and needs a
 * refresh after it.
 */
package com.sdk.libproject.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.libproject.bean.LibAccount;

import java.util.List;

public class LibMyAccountsAdapter extends BaseAdapter {

    /**
     * This is the same List object the owner passes in, not a copy; LibSelectAccountActivity
     * removes from it and refills it in place.
     */
    private List<LibAccount> mAccounts;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isEditing;

    public LibMyAccountsAdapter(Context context, List<LibAccount> mList) {
        mContext = context;
        mAccounts = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    class ViewHolder {
        RelativeLayout rl;
        TextView name;
        Button delete;
        ImageView tip;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mAccounts == null || mAccounts.size() == 0 ? 0 : mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, so callers index their own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // New rows cache their child views in a ViewHolder stored as the tag, and recycled
            // rows reuse it.
            convertView = mInflater.inflate(getResId("lib_item_myaccount", "layout"), null);
            holder = new ViewHolder();

            holder.rl = (RelativeLayout) convertView.findViewById(getResId("lib_account_item", "id"));
            holder.name = (TextView) convertView.findViewById(getResId("lib_name", "id"));
            holder.delete = (Button) convertView.findViewById(getResId("lib_delete", "id"));
            holder.tip = (ImageView) convertView.findViewById(getResId("lib_platform_tip", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String accountName = mAccounts.get(position).getNick();

        holder.name.setText(accountName);
        // Rows whose platform is -1 never show delete, even while editing. Outside edit mode,
        // delete is INVISIBLE and keeps its space, while in edit mode the icon is removed with
        // GONE.
        if (isEditing && mAccounts.get(position).getPlatform() != -1) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.tip.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
            holder.tip.setVisibility(View.VISIBLE);
        }
        // With one account, the single row gets lib_block_item_background. With three, rows 0, 1
        // and 2 get top, middle and bottom. Position 0 is tested first, so a single row never gets
        // the bottom shape.
        if (position == 0) {
            if (mAccounts.size() > 1) {
                holder.rl.setBackgroundResource(getResId("lib_block_item_top_background", "drawable"));
            } else {
                holder.rl.setBackgroundResource(getResId("lib_block_item_background", "drawable"));
            }

        } else if (position == mAccounts.size() - 1) {
            holder.rl.setBackgroundResource(getResId("lib_block_item_bottom_background", "drawable"));
        } else {
            holder.rl.setBackgroundResource(getResId("lib_block_item_middle_background", "drawable"));
        }
        // Only these five platform codes set an icon image.
        switch (mAccounts.get(position).getPlatform()) {
        case LibAccount.PLATFORM_173:
            holder.tip.setImageResource(getResId("lib_platform_tip_173", "drawable"));
            break;
        case LibAccount.PLATFORM_SINA:
            holder.tip.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
            break;
        case LibAccount.PLATFORM_QQ:
            holder.tip.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
            break;
        case LibAccount.PLATFORM_PWRD:
            holder.tip.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
            break;
        case LibAccount.PLATFORM_TEMP:
            holder.tip.setImageResource(getResId("lib_platform_tip_guest", "drawable"));
            break;
        default:
            break;
        }
        return convertView;
    }

    private int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public void setAdapterData(List<LibAccount> mList) {
        mAccounts = mList;
        notifyDataSetChanged();
    }

    public void setIsEdit(boolean isEditing) {
        this.isEditing = isEditing;
    }
}
