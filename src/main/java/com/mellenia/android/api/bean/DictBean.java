/*
 * An id-and-name pair that can travel through a Parcel. writeToParcel writes the id, then the
 * name. CREATOR rebuilds an instance through the private Parcel constructor, which reads the two
 * values back in that same order.
 */
package com.mellenia.android.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字典项(id + 名称), 如性别、安全问题、应用列表、菜单项.
 * <p>Parcelable: 以ArrayList通过Intent传给UserDictListActivity.</p>
 * 
 */
public class DictBean implements Parcelable {

	/**
	 * id.
	 */
	private long id;

	/**
	 * 名称.
	 */
	private String name;

	/**
	 * 构造函数.
	 */
	public DictBean() {
	}

	/**
	 * 构造函数.
	 * @param id id
	 * @param name 名称
	 */
	public DictBean(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private DictBean(Parcel in) {
		// The reads must follow the write order in writeToParcel (the long first, then the
		// string), or the stream is read into the wrong fields.
		id = in.readLong();
		name = in.readString();
	}

	public static final Parcelable.Creator<DictBean> CREATOR
			= new Parcelable.Creator<DictBean>() {
		public DictBean createFromParcel(Parcel in) {
			return new DictBean(in);
		}

		public DictBean[] newArray(int size) {
			return new DictBean[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
	}

}
