package com.mellenia.android.soundeffect.bean;

public class SoundEffectDetailBean extends SoundEffectBaseBean {
	private static final long serialVersionUID = 1901039874948785319L;
	// sound label
	public String label;
	// summary
	public String content;
	// comment count
	public long comment_count;
	// view count
	public long view_count;
	// zhan count
	public long zhan_count;
	// cai count
	public long cai_count;
	// pay count
	public long pay_count;
	
}
