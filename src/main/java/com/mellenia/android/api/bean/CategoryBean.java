package com.mellenia.android.api.bean;

/**
 * 铃声分类(一级分类parentId<=0), 也用于排行榜页签和本地铃声项.
 * 
 */
public class CategoryBean extends BaseBean {

	private static final long serialVersionUID = 5183036716327806512L;

	/**
	 * 父分类id, <=0 表示一级分类.
	 */
	private long parentId;

	/**
	 * 名称.
	 */
	private String title;

	/**
	 * 地址(本地铃声的文件地址).
	 */
	private String url;

	/**
	 * 构造函数.
	 */
	public CategoryBean() {
	}

	/**
	 * 构造函数.
	 * @param parentId 父分类id
	 * @param id id
	 * @param title 名称
	 * @param url 地址
	 */
	public CategoryBean(long parentId, long id, String title, String url) {
		setId(id);
		this.parentId = parentId;
		this.title = title;
		this.url = url;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
