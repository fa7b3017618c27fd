/*
 * Immutable value passed across process boundaries through ICallBack; its fields are set only in
 * the constructor and have getters only, so a copy that is received cannot be changed.
 */
package com.tortatix.tigerhd.module.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app that the launcher knows: its package name and newest version.
 */
public class App implements Parcelable {
  private String packageName;
  private int versionCode;
  private String versionName;

  public App(String packageName, int versionCode, String versionName)
  {
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.versionName = versionName;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public int getVersionCode()
  {
    return this.versionCode;
  }

  public String getVersionName()
  {
    return this.versionName;
  }

  @Override
  public int describeContents()
  {
    // Returns 0 because the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // CREATOR reads the fields back in this order.
    dest.writeString(this.packageName);
    dest.writeInt(this.versionCode);
    dest.writeString(this.versionName);
  }

  public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>()
  {
    @Override
    public App createFromParcel(Parcel source)
    {
      // Java evaluates arguments from left to right, so the fields are read in the order
      // writeToParcel wrote them.
      return new App(source.readString(), source.readInt(), source.readString());
    }

    @Override
    public App[] newArray(int size)
    {
      // Returns an array of nulls, which the framework fills in.
      return new App[size];
    }
  };
}
