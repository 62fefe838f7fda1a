package com.mellenia.android.api.bean;

/**
 * 分页信息.
 * <p>页码从1开始: 下拉刷新请求第1页, 上拉加载请求当前页+1, 当前页已达总页数时没有下一页.
 * 发出翻页请求时置上"正在翻页"标志(setPullPage(true)), 解析结果时setCurrentPage()清除该标志.</p>
 * 
 */
public class PageNumberBean {

	/**
	 * 第一页.
	 */
	private static final int FIRST_PAGE = 1;

	/**
	 * 当前页.
	 */
	private int currentPage = FIRST_PAGE;

	/**
	 * 总页数.
	 */
	private int totalPage = 0;

	/**
	 * 总条数.
	 */
	private long totalCount = 0;

	/**
	 * 是否正在翻页(请求已发出, 结果未返回).
	 */
	private boolean pullPage = false;

	/**
	 * 获取当前页
	 * @return 当前页(从1开始)
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 设置当前页(服务器返回的页码), 同时清除正在翻页标志
	 * @param currentPage 当前页
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		this.pullPage = false;
	}

	/**
	 * 获取总页数
	 * @return 总页数
	 */
	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * 设置总页数
	 * @param totalPage 总页数
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * 设置总条数
	 * @param totalCount 总条数
	 */
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 是否正在翻页
	 * @return true: 翻页请求未返回
	 */
	public boolean isPullPage() {
		return pullPage;
	}

	/**
	 * 设置正在翻页标志
	 * @param pullPage true: 翻页请求已发出
	 */
	public void setPullPage(boolean pullPage) {
		this.pullPage = pullPage;
	}

	/**
	 * 重置: 回到第1页, 清除总页数/总条数和正在翻页标志
	 */
	public void reset() {
		currentPage = FIRST_PAGE;
		totalPage = 0;
		totalCount = 0;
		pullPage = false;
	}

}
