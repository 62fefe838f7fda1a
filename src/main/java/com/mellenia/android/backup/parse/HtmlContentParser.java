/*
 * Fetches external HTML pages through HttpManager, picks one div from each with Jsoup, and reduces
 * its markup with cleanHtml. fetchDetailPage returns a number's detail block and fetchBirthPage a
 * day's main block. Each returns null on bad input, an HTTP failure, or when no matching div
 * exists.
 */
package com.mellenia.android.backup.parse;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.httpclient.HttpExceptions;
import com.mellenia.android.httpclient.HttpManager;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HtmlContentParser extends BaseParseAPI {

	public static String fetchDetailPage(String number){
		if(null == number || number.length() < 6){
			return null;
		}
		// The first six characters choose the page's directory: number 1234567 fills the template
		// with 123456 and 1234567. A system property can replace the template, which needs two
		// string slots.
		final String splitnum = number.substring(0, 6);
		final String finalurl = String.format(System.getProperty("mellenia.mobile.url", "http://mobile.9om.com/%s/%s.html"), splitnum, number);
		try {
			Iterator<Element> lElements = Jsoup.parse(HttpManager.openUrl(finalurl, "GET", null, "UTF-8")).select("div").iterator();
			while(lElements.hasNext()){
				Element lElement = lElements.next();
				// The class attribute must equal detail exactly, so a div with several classes
				// does not match; the first match wins.
				if(lElement.hasAttr("class") && "detail".equals(lElement.attr("class"))){
					return cleanHtml(lElement.toString());
				} // end if
			} // end while
		} catch (HttpExceptions e){
			e.printStackTrace();
		}
		return null;
	}
	
	

	/**
	 * 将html进行预处理
	 * 1.将span类的标签混成font里面
	 * 2.将h1及h2标签都换成h3
	 * 3.去掉换行及所有的<a>标签
	 */
	private static String cleanHtml(String source){
		StringBuffer lBuffer = new StringBuffer();
		if(source != null && source.length()>0){
			
			// 将span类的标签混成font里面
			source = source.replaceAll("<span class=", "<font color=");
			// This runs after the span rewrite, so a span with class red ends up as a font tag
			// with color #ff0000.
			source = source.replaceAll("<font color=\"red\"", "<font color=\"#ff0000\"");
			source = source.replaceAll("<font color=\"green\"", "<font color=\"#008000\"");
			source = source.replaceAll("<font color=\"gray\"", "<font color=\"#666666\"");
			source = source.replaceAll("</span>", "</font>");

			// H1 H2 改为H3
			source = source.replaceAll("<h1>", "<h3>");
			source = source.replaceAll("</h1>", "</h3>");
			source = source.replaceAll("<h2>", "<h3>");
			source = source.replaceAll("</h2>", "</h3>");
			
			// remove all wrap
			source = source.replaceAll("\n", "");
			
			// remove all <a>
			StringBuffer bf2 = new StringBuffer();
			int lastpos = 0;	
			String ahref = "<a href";
			String endahref = "</a>";
			while(true){
				int p = source.indexOf(ahref, lastpos);
				// Each anchor is dropped together with its link text: x<a href=...>t</a>y becomes
				// xy. If no closing tag follows, the anchor and all text after it are dropped.
				if(p>0){
					bf2.append(source.substring(lastpos, p));
					p = source.indexOf(endahref, p);
					if(p>0){
						lastpos = p+endahref.length();
					}else{
						break;
					}
				}else{
					bf2.append(source.substring(lastpos, source.length()));
					break;
				}
			}
			
			lBuffer = bf2;
		} // end if
		return lBuffer.toString();
	}
	
	public static String fetchBirthPage(int month, int day) {
		// day is checked only against 31, so a date such as February 30 still builds a request.
		if (month <= 0 || month > 12 || day <=0 || day > 31) {
			return null;
		}
		String birthUrl = String.format(System.getProperty("mellenia.birth.url", "http://birth.m.supfree.net/wocao.asp?yue=%d&ri=%d"), month, day);
		try {
			// This page is decoded as gb2312, unlike the UTF-8 detail page.
			Iterator<Element> lElements = Jsoup.parse(HttpManager.openUrl(birthUrl, "GET", null, "gb2312")).select("div").iterator();
			while(lElements.hasNext()){
				Element lElement = lElements.next();
				if(lElement.hasAttr("id") && "main".equals(lElement.attr("id"))){
					return cleanHtml(lElement.toString());
				} // end if
			} // end while
		} catch (HttpExceptions e){
			e.printStackTrace();
		}
		return null;
	}
}
