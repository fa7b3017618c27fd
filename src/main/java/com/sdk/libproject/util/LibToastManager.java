package com.sdk.libproject.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义Toast。<br>
 * 1. 普通Toast：makeToast( Context, String )<br>
 * 2. 成功/失败Toast：showSuccessToast( Context, String ) / showFailToast( Context, String )<br>
 * 3. 欢迎Toast：welcomeToast( Context, View )<br>
*/
public class LibToastManager
{
  private final static int TOAST_TYPE_NORMAL          = 0;
  private final static int TOAST_TYPE_SUCCESS_OR_FAIL = 1;
  private final static int TOAST_TYPE_WELCOME         = 2;

  /**
   * The normal and success/fail toasts share the single TOAST instance. This records which kind it
   * was built as, so switching kinds builds a new one.
   */
  private static int currentToastType = TOAST_TYPE_NORMAL;

  private static View         mToastView           = null;
  private static ImageView    mImageView_ToastIcon = null;
  private static TextView     mTextView_ToastText  = null;
  private static Toast        TOAST_WELCOME        = null;
  private static Toast        TOAST                = null;

  /**
   * 获得各种资源文件资源引用。
   * @param context 上下文对象。
   * @param name 资源文件名。
   * @param defType 资源文件类型。
   */
  private static int getResId( Context context, String name, String defType )
  {
    Resources resources = context.getResources();

    return resources.getIdentifier( name, defType, context.getPackageName() );
  }
  
  /**
   * 显示普通Toast。
   * @param context 上下文对象。
   * @param text 需要显示的文本。
   */
  public static void makeToast( Context context, String text )
  {
    // Only a Toast built by makeText supports setText, so the instance is reused only while its
    // type is normal.
    if ( TOAST == null || currentToastType != TOAST_TYPE_NORMAL )
    {
      // 为TOAST指定context，否则参数非法。
      TOAST = Toast.makeText( context.getApplicationContext(), text, Toast.LENGTH_LONG );
      currentToastType = TOAST_TYPE_NORMAL;
    }

    // 设置文本。
    TOAST.setText( text );
    // 显示。
    TOAST.show();
  }

  public static void showFailToast( Context context, String text )
  {
    // The resource is looked up by name at runtime. getIdentifier returns 0 when the name is
    // missing, and getDrawable(0) then throws Resources.NotFoundException.
    int resId = getResId( context, "lib_error_edit", "drawable" );
    Resources res = context.getResources();
    Drawable drawable = res.getDrawable(resId);
    showToast( context, drawable, text );
  }
  
  public static void showSuccessToast( Context context, String text )
  {
    int resId = getResId( context, "lib_right_edit", "drawable" );
    Resources res = context.getResources();
    Drawable drawable = res.getDrawable(resId);
    showToast( context, drawable, text );
  }
  
  /**
   * 显示一个Success or Failure Toast！
   * @param context 上下文对象。
   * @param drawable  TOAST需要显示的图片。
   * @param text 需要显示的文本。
   */
  private static void showToast( Context context, Drawable drawable, String text )
  {
    // A Toast created with new Toast has no view; setView below must run before show.
    if( TOAST == null || currentToastType != TOAST_TYPE_SUCCESS_OR_FAIL )
    {
      TOAST = new Toast( context.getApplicationContext() );
      TOAST.setDuration( Toast.LENGTH_LONG );
      currentToastType = TOAST_TYPE_SUCCESS_OR_FAIL;
    }

    // The result layout is inflated once with the application's context, then reused by all
    // later success/fail toasts, so no screen is kept.
    if ( mToastView == null )
    {
      // 获得Toast视图对象。
      mToastView = LayoutInflater.from( context.getApplicationContext() ).inflate( getResId( context, "lib_toast_result", "layout" ), null );
      // 获得显示ICON的ImageView。
      mImageView_ToastIcon = (ImageView) mToastView.findViewById( getResId( context, "lib_result_icon", "id" ) );
      // 获得显示文本的TextView。
      mTextView_ToastText = (TextView) mToastView.findViewById( getResId( context, "lib_result_text", "id" ) );
    }

    // 设置图标。
    mImageView_ToastIcon.setImageDrawable( drawable );
    // 设置文本。
    mTextView_ToastText.setText( text );
    // 重置Toast的View对象。
    TOAST.setView( mToastView );
    // 显示Toast。
    TOAST.show();
  }

  /**
   * 在屏幕顶部显示欢迎提示。
   * @param context 上下文对象。
   * @param view 需要显示的View对象。
   */
  public static void welcomeToast( Context context, View view )
  {
    if ( TOAST_WELCOME == null )
    {
      // Created only once. Later calls just swap the view, so this duration and gravity hold for
      // the life of the process.
      TOAST_WELCOME = new Toast( context );
      TOAST_WELCOME.setDuration( Toast.LENGTH_LONG );
      // 设置显示位置。
      TOAST_WELCOME.setGravity( Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0 );
    }
    
    // 重置Toast的View对象。
    TOAST_WELCOME.setView( view );
    // 显示Toast
    TOAST_WELCOME.show();
  }
}
