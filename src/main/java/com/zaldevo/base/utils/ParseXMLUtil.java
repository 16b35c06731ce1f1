/*
 * Reads course manifest and presentation XML with dom4j and turns them into one flat list of
 * MCXmlSectionModel entries. It also saves that list to a local XML cache and reads it back. Work
 * starts in parseDoubleMp4 or xlParseDoubleMp4, which download files through CommonUtils and hand
 * the local paths to parseImsmanifest and to parsePresentation or parsePresentation_new. Each
 * presentation adds one parent entry followed by its children to the caller's list. writeToXml and
 * getNodeListFromLocal both rely on that order, with each parent before its children, and every
 * element lookup goes through getMatchElementByName, which looks only at direct children.
 */
package com.zaldevo.base.utils;

import android.text.TextUtils;

import com.zaldevo.base.model.MCXmlSectionModel;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ParseXMLUtil {

	/**
	 * writeToXml writes this skeleton to disk first and reads it back, so that chapters can be
	 * added under an empty nodes root that carries a version attribute.
	 */
	public static String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<nodes version=\"1.1\" ></nodes>";

	/**
	 * Returns the first direct child whose name equals name, or null when nothing matches or
	 * either argument is null. It never searches deeper, so a nested path needs one call per
	 * level.
	 */
	public static Element getMatchElementByName(String name, Element parentElement) {
		if(name == null || parentElement == null) {
			return null;
		}
		List<Element> elements = parentElement.elements();
		for(Element element : elements) {
			if(name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * 解析imsmanifest.xml文件
	 * @param filePath imsmanifest.xml文件路径
	 * @return 返回资源文件夹路径
	 */
	public static List<String> parseImsmanifest(String filePath) {
		SAXReader sax = new SAXReader();
		Document document = null;
		try {
			document = sax.read(new File(filePath));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		Element rootElement = document.getRootElement();
		// Walks root, then organizations, then organization. The item children there give the
		// resource ids in manifest order.
		Element element = getMatchElementByName("organizations", rootElement);
		element = getMatchElementByName("organization", element);
		List<String> list = new ArrayList<String>();
		for (Element e : (List<Element>) element.elements()) {
			if(e.getName().equals("item")) {
				// identifierref ties each item to the identifier attribute of a resource element.
				String key = e.attribute("identifierref").getText();
				list.add(key);
			}
		}
		List<Element> resourceElements = getMatchElementByName("resources", rootElement)
				.elements();
		Map<String, String> map = new HashMap<String, String>();;
		for(Element e : resourceElements) {
			if(e.getName().equals("resource")) {
				String identifier = e.attribute("identifier").getText();
				String href = e.attribute("href").getText();
				// Keeps the href up to and including its first slash and appends the fixed
				// data-folder suffix. An href with no slash gives indexOf -1, so substring(0, 0)
				// is empty and only the suffix remains.
				href = href.substring(0, href.indexOf("/") + 1)
						+ "/JalnorioFlash/Data/";
				// If two resources share an identifier, the later one replaces the earlier in the
				// map.
				map.put(identifier, href);
			}
		}
		// Results follow item order, not resource order. Ids with no matching resource, or with an
		// empty mapped value, are dropped.
		List<String> resultList = new ArrayList<String>();
		for(String id : list) {
			String value = map.get(id);
			if (!TextUtils.isEmpty(value)) {
				resultList.add(value);
			}
		}
		return resultList;
	}

	/**
	 * 解析其中一个文件夹的whatyPresentation.xml
	 * @param link 资源的基础路径
	 * @param xmlPath jalnorioPresentation.xml文件路径
	 */
	public static void parsePresentation(String link, String xmlPath,
			String key, List<MCXmlSectionModel> modelList) {

		SAXReader sax = new SAXReader();
		Document document = null;
		try {
			document = sax.read(new File(xmlPath));
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		Element rootElement = document.getRootElement();

		String baseHttpPath = link + key + "/JalnorioFlash/";

		int count = 0;
		Element propertiyElement = getMatchElementByName("properties", rootElement);

		// The first entry stands for the whole presentation. Its time is filled in only after all
		// slides are summed.
		MCXmlSectionModel model = new MCXmlSectionModel();
		model.setParent(true);
		String videoUrl = getNodeTextFromParent("video",
				propertiyElement);
		// Values ending in .json are kept as given. Any other value, including null, is prefixed
		// with baseHttpPath and passed to wrapUrlWithToken.
		if (videoUrl!=null&&videoUrl.endsWith(".json")) {
			model.setVideoUrl(videoUrl);
		} else {
			model.setVideoUrl(StringUtils.wrapUrlWithToken((baseHttpPath + videoUrl)));
		}

		String screentUrl = getNodeTextFromParent("screen",
				propertiyElement);
		if (screentUrl!=null&&screentUrl.endsWith(".json")) {
			model.setScreenUrl(screentUrl);
		} else {
			model.setScreenUrl(StringUtils.wrapUrlWithToken((baseHttpPath + screentUrl)));
		}

		model.setTitle(getNodeTextFromParent("presentationtitle",
				propertiyElement));

		// Ids are key plus a running counter in document order. For example, key "a" gives the
		// parent "a0" and the slides "a1", "a2" and so on.
		model.setId(key + (count++));
		modelList.add(model);

		int totalTime = 0;

		Element element = getMatchElementByName("slides", rootElement);
		List<Element> elements = element.elements();
		// Only children named slide become entries. Each time text is converted by
		// CommonUtils.turnToTime and added to totalTime.
		for (Element e : elements) {
			if (e.getName().equals("slide")) {
				MCXmlSectionModel m = new MCXmlSectionModel();
				m.setParent(false);
				m.setTitle(getNodeTextFromParent("title", e));
				m.setId(key + (count++));
				m.setParentModel(model);
				String time = getNodeTextFromParent("time",
						e);
				m.setTime(CommonUtils.turnToTime(time));
				m.setStrTime(time);
				m.setStrTime(time);
				String thumbImage = getNodeTextFromParent(
						"slideimage", e);
				// A thumbnail is set only when the slideimage text contains .jpg or .png anywhere.
				// writeToXml later checks whether any thumbnail was set to pick the pic type.
				if (!TextUtils.isEmpty(thumbImage)
						&& (thumbImage.contains(".jpg") || thumbImage
								.contains(".png"))) {
					m.setThumbImage(StringUtils.wrapUrlWithToken((baseHttpPath
							+ thumbImage)));
				}
				totalTime+=m.getTime();
				modelList.add(m);
			}
		}
		model.setTime(totalTime);
	}

	/**
	 * 解析其中一个文件夹的whatyPresentation.xml
	 * @param link 资源的基础路径
	 * @param xmlPath jalnorioPresentation.xml文件路径
	 */
	public static void parsePresentation_new(String link, String xmlPath,
			String key, List<MCXmlSectionModel> modelList) {

		SAXReader sax = new SAXReader();
		Document document = null;
		try {
			document = sax.read(new File(xmlPath));
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		Element rootElement = document.getRootElement();

		String baseHttpPath;
		if (!TextUtils.isEmpty(key)) {
			baseHttpPath = link + key;
		} else {
			baseHttpPath = link;
			if (baseHttpPath.endsWith("/")) {
				baseHttpPath = baseHttpPath.substring(0, baseHttpPath.length() - 1);
			}
		}

		int count = 0;
		Element propertiyElement = getMatchElementByName("properties", rootElement);

		MCXmlSectionModel model = new MCXmlSectionModel();
		model.setParent(true);
		String videoUrl = getNodeTextFromParent("video",
				propertiyElement);
		String screentUrl = getNodeTextFromParent("screen",
				propertiyElement);
		model.setVideoUrl(videoUrl);
		model.setScreenUrl(screentUrl);
		model.setTitle(getNodeTextFromParent("title",
				propertiyElement));
		// When key is empty, the ids are just "0", "1" and so on.
		model.setId(key + (count++));
		// Here the parent points to itself as its parent model, unlike in parsePresentation.
		model.setParentModel(model);
		modelList.add(model);
		int totalTime = 0;
		Element elementChapter = getMatchElementByName("chapters", rootElement);
		// Chapter entries come before slides and share the same counter, so ids run on across both
		// loops. Chapter times are not added to totalTime.
		List<Element> ChapterElements = elementChapter.elements();
		if (ChapterElements != null && ChapterElements.size() > 0) {
			for (Element e : ChapterElements) {
				if (e.getName().equals("chapter")) {
					MCXmlSectionModel m = new MCXmlSectionModel();
					m.elementId = e.attributeValue("id");
					m.isChapter = true;
					m.setParent(false);
					m.setParentModel(model);
					m.setTitle(getNodeTextFromParent("title", e));
					m.setId(key + (count++));
					String time = getNodeTextFromParent("time", e);
					m.setTime(CommonUtils.turnToTime(time));
					m.setStrTime(time);
					modelList.add(m);
				}
			}
		}
		Element element = getMatchElementByName("slides", rootElement);
		List<Element> elements = element.elements();
		if (elements != null && elements.size() > 0) {
			for (Element e : elements) {
				if (e.getName().equals("slide")) {
					MCXmlSectionModel m = new MCXmlSectionModel();
					m.elementId = e.attributeValue("id");
					m.setParent(false);
					m.setTitle(getNodeTextFromParent("title", e));
					m.setId(key + (count++));
					m.setParentModel(model);
					String time = getNodeTextFromParent("time",
							e);
					m.setTime(CommonUtils.turnToTime(time));
					m.setStrTime(time);
					String thumbImage = getNodeTextFromParent(
							"thumb", e);
					if (!TextUtils.isEmpty(thumbImage)) {
						// thumbName keeps the raw thumb text whatever its extension. Only .jpg or
						// .png names also get a full URL below.
						m.thumbName = thumbImage;
					}
					String file = getNodeTextFromParent(
							"file", e);
					if (!TextUtils.isEmpty(file)) {
						m.filePicName = file;
					}
					
					// http 地址换成 https
					String url_encoder = baseHttpPath;
					if (baseHttpPath.startsWith("http://")) {
						url_encoder = baseHttpPath.replace("http://", "https://");
					}
					
					
					if (!TextUtils.isEmpty(thumbImage)
							&& (thumbImage.contains(".jpg") || thumbImage
									.contains(".png"))) {
						m.setThumbImage(StringUtils.wrapUrlWithToken(url_encoder + "/" + thumbImage));
					}
					
					if (!TextUtils.isEmpty(file)
							&& (file.contains(".jpg") || file
									.contains(".png"))) {
						// A file with an image extension marks the slide as an image and stores
						// its full URL.
						m.file = StringUtils.wrapUrlWithToken(url_encoder + "/" + file);
						m.isVideo_Image=true;
					}
					
					totalTime += m.getTime();
					modelList.add(m);
				}
			}
		}
		// The parent's time is the sum of slide times only.
		model.setTime(totalTime);
	}

	/**
	 * Returns the text of the named direct child, or null. When the element or the child is
	 * missing, getMatchElementByName returns null and the NullPointerException from getText is
	 * caught and printed.
	 */
	private static String getNodeTextFromParent(String name, Element element) {
		String text = null;
		try {
			text = getMatchElementByName(name, element).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * 章节列表中数据写入到本地xml
	 */
	public static void writeToXml(String filePath,
			List<MCXmlSectionModel> modelList) {
		File file = new File(filePath);
		// mkdirs creates the parent folders and filePath itself as a directory. The delete then
		// removes that empty directory, so the stream below can create a file there.
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		try {
			OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(
					file), "utf-8");
			// Writes the skeleton so that SAXReader can parse it back as a document to fill.
			os.write(xmlContent);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			SAXReader sax = new SAXReader();
			Document document = sax.read(new File(filePath));
			Element rootEelement = document.getRootElement();
			
			
			// The root is typed "pic" as soon as any entry has a thumbnail, and "normal"
			// otherwise.
			boolean isPic = false;
			for(MCXmlSectionModel model : modelList) {
				if (model.getThumbImage() != null) {
					isPic = true;
					break;
				}
			}
			rootEelement.addAttribute("type", isPic ?"pic":"normal");
			
			Element tempElem = null;
			// Each non-parent entry becomes a section under the most recent chapter, so the list
			// must begin with a parent entry.
			for(MCXmlSectionModel model : modelList) {
				if (model.isParent()) {
					tempElem = rootEelement.addElement("chapter");
					tempElem.addAttribute("id", model.getId());
					tempElem.addAttribute("videoUrl", model.getVideoUrl());
					tempElem.addAttribute("screenUrl", model.getScreenUrl());
					tempElem.addAttribute("time", ""+model.getTime());
					tempElem.addAttribute("strTime", model.getStrTime());
					tempElem.addAttribute("title", model.getTitle());
				} else {
					Element propertyElement = tempElem.addElement("section");
					propertyElement.addAttribute("strTime", model.getStrTime());
					propertyElement.addAttribute("id", model.getId());
					// Sections take their video and screen URLs from their parent model, not from
					// their own fields.
					propertyElement.addAttribute("videoUrl", model.getParentModel().getVideoUrl());
					propertyElement.addAttribute("screenUrl", model.getParentModel().getScreenUrl());
					propertyElement.addAttribute("time", ""+model.getTime());
					propertyElement.addAttribute("title", model.getTitle());
					propertyElement.addAttribute("thumbImage", model.getThumbImage());
				}
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			// Rewrites the whole file over the skeleton, pretty-printed.
			XMLWriter writer = new XMLWriter(new FileWriter(filePath), format);
			writer.write(document);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Rebuilds the list from the writeToXml layout. Each top-level element becomes a parent, each
	 * inner element becomes a child linked to it, and all share the root type, which defaults to
	 * "normal". A missing required attribute throws and is caught below, leaving the entries added
	 * so far in the list.
	 */
	public static void getNodeListFromLocal(File file,
			List<MCXmlSectionModel> modelList) {
		try {
			SAXReader sax = new SAXReader();
			Document document = sax.read(file);
			Element rootEelement = document.getRootElement();
			String type = "normal";
			if (rootEelement.attribute("type") != null)
				type = rootEelement.attribute("type").getText();
			List<Element> elements = rootEelement.elements();
			
			for(Element element : elements) {
				MCXmlSectionModel model = new MCXmlSectionModel();
				model.setId(element.attribute("id").getText());
				model.setTitle(element.attribute("title").getText());
				model.setVideoUrl(element.attribute("videoUrl").getText());
				model.setScreenUrl(element.attribute("screenUrl").getText());
				model.setStrTime(element.attribute("strTime") == null ? "" : element.attribute("strTime").getText());
				// Integer.valueOf throws on non-numeric time text, which ends the whole read at
				// the catch.
				model.setTime(Integer.valueOf(element.attribute("time").getText()));
				model.setParent(true);
				model.setType(type);
				modelList.add(model);
				List<Element> innerEle = element.elements();
				for (Element inner : innerEle) {
					MCXmlSectionModel innerModel = new MCXmlSectionModel();
					innerModel.setId(inner.attribute("id").getText());
					innerModel.setTitle(inner.attribute("title").getText());
					innerModel.setThumbImage(inner.attribute("thumbImage") == null ? null : inner.attribute("thumbImage").getText());
					innerModel.setVideoUrl(inner.attribute("videoUrl").getText());
					innerModel.setScreenUrl(inner.attribute("screenUrl").getText());
					innerModel.setStrTime(inner.attribute("strTime") == null ? "" : inner.attribute("strTime").getText());
					innerModel.setTime(Integer.valueOf(inner.attribute("time").getText()));
					innerModel.setParentModel(model);
					innerModel.setType(type);
					modelList.add(innerModel);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析双视频mp4;
	 */
	public static void parseDoubleMp4(String link,
			List<MCXmlSectionModel> modelList) {
		// Downloads the manifest into CommonUtils.basePath and parses it for folder paths. It then
		// downloads and parses each folder's presentation file in manifest order.
		String filePath = CommonUtils.downloadFile(link, CommonUtils.basePath);
		List<String> list = parseImsmanifest(filePath);
		// Removing the manifest file name leaves the directory URL that the folder paths are
		// resolved against.
		String basePath = link.replace("imsmanifest.xml", "");
		for (String dir : list) {
			String path = basePath + dir + "jalnorioPresentation.xml";
			String savePath = CommonUtils.basePath + dir;
			String retPath = CommonUtils.downloadFile(path, savePath);
			// The key is the folder path with the fixed data suffix removed and then every slash
			// removed. For example, an href starting "abc/" yields the key "abc".
			String key = dir.replace("/JalnorioFlash/Data/", "").replace("/", "");
			parsePresentation(basePath, retPath, key, modelList);
		}
	}
	
	/**
	 * 解析新结构方式
	 */
	public static String xlParseDoubleMp4(String savePathItem, String link, List<MCXmlSectionModel> modelList) {
		String basePath;
		// Picks the capitalised or lower-case data folder by whether "Data" appears anywhere in
		// the link.
		if (link.contains("Data")) {
			basePath = link.replace("Data/jalnorioPresentation.xml", "");
		} else {
			basePath = link.replace("data/jalnorioPresentation.xml", "");
		}
		// The file is saved under basePath, then savePathItem, then a data folder.
		String savePath = CommonUtils.basePath+ "/" + savePathItem + "/data/";
		String retPath = CommonUtils.downloadFileWithChinese(link, savePath);
		// Passing an empty key makes parsePresentation_new build its URLs from basePath alone, and
		// the ids become plain counters.
		parsePresentation_new(basePath, retPath, "", modelList);
		return retPath;
	}

}
