/*
 * Holds one list row: name, phone, theme id, pinyin sort key, a checked flag and a flag for
 * drawing a section letter header. Contacts order by pinyin. When the header flag is set at
 * construction, the first pinyin character is stored as the header text.
 */
package com.solvano.contact;

import com.solvano.hunter.utils.StringUtils;

public class Contact implements Comparable<Contact>{
	private String Name;
	private String phone;
	private String themeId; // 对应主题ID	
	private String pinyin;
	private boolean isCheck;
	private boolean istag;//是否添加标签，即是否要显示A\B\C\D;
	private String tagchar;   //tag 标题
	public Contact(String name,String pinyin,String themeid,String phone,boolean isCheck,boolean btag) {
		Name = name;
		this.phone = phone;
		this.pinyin = pinyin;
		this.themeId = themeid;
		this.isCheck = isCheck;
		this.istag = btag;
		if(istag){
			// Needs a non-empty pinyin whenever btag is true; the header character is fixed here,
			// so a later setPinyin or setTag does not change it.
			tagchar =  pinyin.substring(0, 1);
		}
	}
	
	
	@Override
	public int compareTo(Contact another) {
		int compareName = 0;
		String thispinyin = this.pinyin;
		String anotherpinyin = another.pinyin;
		// A null or empty pinyin sorts before any other; two such pinyins compare as equal.
		if(StringUtils.notEmpty(thispinyin)&&StringUtils.notEmpty(anotherpinyin)){
			// String.compareTo orders by UTF-16 code unit, so upper case sorts before lower case:
			// "Zh" comes before "an".
			compareName = thispinyin.compareTo(anotherpinyin);		
		}else if(StringUtils.notEmpty(thispinyin)){
			compareName = 1;
		}else if(StringUtils.notEmpty(anotherpinyin)){
			compareName = -1;
		}
		return compareName;
	}


	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String strpinyin) {
		this.pinyin = strpinyin;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}


	public boolean isTag() {
		return istag;
	}


	public void setTag(boolean isTag) {
		this.istag = isTag;
	}
	
	public String getTagtext(){
		// Only usable on contacts built with the header flag set, since tagchar is assigned
		// nowhere else.
		return tagchar.toUpperCase();
	}
}
