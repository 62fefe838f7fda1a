/*
 * Record form of a sound effect that adds a sound id and three flags to the base bean's title,
 * URLs and category fields. The base bean's id is kept in sound_id, not in the inherited id, and
 * newBaseBean puts it back with setId.
 */
package com.mellenia.android.soundeffect.bean;

public class SoundEffectRecordBean extends SoundEffectBaseBean {
	private static final long serialVersionUID = -4003522420903903029L;
	// sound id
	public long sound_id;
	// favority or not
	public boolean favority;
	// zhan or not
	public boolean zhan;
	// cai or not
	public boolean cai;
	
	public SoundEffectRecordBean() {
		super();
	}
	
	/**
	 * Does nothing when bean is null, and never changes favority, zhan or cai, so a copied record
	 * keeps its earlier flags.
	 */
	public void copy(SoundEffectBaseBean bean) {
		if(bean != null) {
			this.sound_id = bean.getId();
			this.title = bean.title;
			this.setUrl(bean.getSourceUrl(), bean.getNewUrl());
			this.p_cate_id = bean.p_cate_id;
			this.p_cate_name = bean.p_cate_name;
			this.s_cate_id = bean.s_cate_id;
			this.s_cate_name = bean.s_cate_name;
		}
	}
	
	public SoundEffectBaseBean newBaseBean() {
		SoundEffectBaseBean bean = new SoundEffectBaseBean();
		bean.setId(this.sound_id);
		bean.title = this.title;
		bean.setUrl(this.getSourceUrl(), this.getNewUrl());
		bean.p_cate_id = this.p_cate_id;
		bean.p_cate_name = this.p_cate_name;
		bean.s_cate_id = this.s_cate_id;
		bean.s_cate_name = this.s_cate_name;
		return bean;
	}

}
