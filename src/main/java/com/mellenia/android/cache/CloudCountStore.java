/*
 * Keeps a per-type count and date for backup items (contact, calllog, message, event, bookmark,
 * alarm, app) in a small XML file under the backup path. setCount does a read-modify-write:
 * readCloudCount parses the file with SAX into a CloudCountBean, one key is updated, and
 * writeCloudCount rebuilds the whole document through a SAX TransformerHandler. Each type becomes
 * an element whose text is the count and whose "date" attribute is the date, and CloudCountHandler
 * reverses that mapping. Parse and I/O errors are printed rather than thrown, so a failed read
 * simply yields null.
 */
package com.mellenia.android.cache;

import android.text.TextUtils;

import com.mellenia.android.cloud.api.BackupPathHelper;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 云备份统计缓存
 */
public class CloudCountStore {

	/**
	 * 基本文件
	 * @return String
	 */
	public static String getFilePath()
	{
		String fileName = "cloud_count.xml";
		
		// The file name is fixed, so every caller shares one file inside whatever directory the
		// backup path resolves to.
		return StorageManager.joinPath(BackupPathHelper.getBackupPath(), fileName);
	}
	
	/**
	 * 读取总数
	 * @param filePath
	 * @return CloudCountBean
	 */
	public static CloudCountBean readCloudCount(String filePath) {
		
		// Stays null for an empty path, a missing or unreadable file, or malformed XML; setCount
		// treats null as "no stored counts yet".
		CloudCountBean cloudCount = null;
		
		if(!TextUtils.isEmpty(filePath)) {

			CloudCountHandler handler = new CloudCountHandler();
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill in localName, which is the value
				// CloudCountHandler compares against tag names.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				parser.parse(fis, handler);
				
				// The handler only creates its bean on a "cloud" element, so a document without
				// that root gives null here.
				cloudCount = handler.getBean();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return cloudCount;
	}

	/**
	 * 写入总数
	 * @param filePath
	 * @param cloudCount
	 */
	public static void writeCloudCount(String filePath, CloudCountBean cloudCount) {

		if(!TextUtils.isEmpty(filePath) && cloudCount != null) {

			SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
			FileOutputStream fos = null;
			try {
				TransformerHandler handler = factory.newTransformerHandler();
				Transformer transformer = handler.getTransformer();
				
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				
				// Opening the stream truncates the existing file, so the full document is rebuilt
				// on every write rather than patched.
				fos = new FileOutputStream(filePath);
				StreamResult result = new StreamResult(new OutputStreamWriter(fos));
				handler.setResult(result);
				
				handler.startDocument();

				// An empty namespace URI and local name are passed, so each element is identified
				// by its qualified name alone.
				String element = "";
				handler.startElement(element, element, "cloud", null);

				// All seven types are always emitted in this fixed order, whether or not the bean
				// holds a value for them.
				writeElement(handler, "contact", cloudCount.get("contact"));
				writeElement(handler, "calllog", cloudCount.get("calllog"));
				writeElement(handler, "message", cloudCount.get("message"));
				writeElement(handler, "event", cloudCount.get("event"));
				writeElement(handler, "bookmark", cloudCount.get("bookmark"));
				writeElement(handler, "alarm", cloudCount.get("alarm"));
				writeElement(handler, "app", cloudCount.get("app"));

				handler.endElement(element, element, "cloud");
				handler.endDocument();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 设置某个类型的条数
	 * @param key
	 * @param count
	 * @return void
	 */
	public static void setCount(String key, long count) {

		String filePath = getFilePath();
		// Reads the current file first so the other types' stored counts are written back
		// unchanged along with the new one.
		CloudCountBean cloudCount = readCloudCount(filePath);
		
		if(cloudCount == null) {
			cloudCount = new CloudCountBean();
		}
		
		cloudCount.set(key, count);
		
		writeCloudCount(filePath, cloudCount);
	}
	
	/**
	 * 写入某个元素
	 * @param handler
	 * @param type
	 * @param bean
	 * @return void
	 */
	private static void writeElement(TransformerHandler handler, String type, DateCountBean bean) {

		if(handler != null && !TextUtils.isEmpty(type)) {

			// When no bean is given, the element is still written, with count -1 and date 0
			// marking an empty entry, e.g. <app date="0">-1</app>.
			long count = -1;
			long date = 0;
			if(bean != null) {
				count = bean.count;
				date = bean.date;
			}

			String element = "";
			AttributesImpl att = new AttributesImpl();
			att.addAttribute(element, element, "date", null, String.valueOf(date));
			
			try {
				handler.startElement(element, element, type, att);
				char[] countValue = String.valueOf(count).toCharArray();
				handler.characters(countValue, 0, countValue.length);
				handler.endElement(element, element, type);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取格式--处理类
	 *
	 */
	private static class CloudCountHandler extends DefaultHandler
	{
		/**
		 * Carried from startElement to the following characters call; it is not reset, so an
		 * element without a date attribute reuses the last date read.
		 */
		private long date;
		private Calendar calendar = null;
		private CloudCountBean bean;
		private String currentTag;

		public CloudCountHandler() 
		{
			super();
			calendar = Calendar.getInstance();
		}

		public CloudCountBean getBean()
		{
			return bean;
		}

		@Override
		public void startDocument() throws SAXException 
		{
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException 
		{
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException 
				{
			super.startElement(uri, localName, qName, attributes);
			try {
				// The "cloud" root starts a new bean; every other element only contributes its
				// date attribute here.
				if(localName.equals("cloud")) {

					bean = new CloudCountBean();

				} else {
					if(attributes != null) {
						if(attributes.getValue("date") != null) {

							// A non-numeric date throws NumberFormatException, which is caught
							// below and leaves the previous date in place.
							date = Long.valueOf(attributes.getValue("date"));
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Recording the open tag lets characters know which type the text belongs to.
			currentTag = localName;
				}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException 
				{
			super.endElement(uri, localName, qName);
			// Clearing the tag on close means the indentation whitespace between elements is
			// ignored by characters instead of being parsed as a number.
			currentTag = null;
				}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			try {
				// The element text is the count, e.g. <contact date="5">42</contact> results in
				// set("contact", new DateCountBean(42, 5)).
				String text = new String(ch, start, length);
				if("contact".equals(currentTag)) {

					bean.set("contact", new DateCountBean(Long.valueOf(text), date));

				} else if("calllog".equals(currentTag)) {

					bean.set("calllog", new DateCountBean(Long.valueOf(text), date));

				} else if("message".equals(currentTag)) {

					bean.set("message", new DateCountBean(Long.valueOf(text), date));

				} else if("event".equals(currentTag)) {

					bean.set("event", new DateCountBean(Long.valueOf(text), date));

				} else if("bookmark".equals(currentTag)) {

					bean.set("bookmark", new DateCountBean(Long.valueOf(text), date));

				} else if("alarm".equals(currentTag)) {
					
					bean.set("alarm", new DateCountBean(Long.valueOf(text), date));
					
				} else if("app".equals(currentTag)) {
					
					bean.set("app", new DateCountBean(Long.valueOf(text), date));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
				}
	}
}
