/*
 * Reads presentation XML files with dom4j into a flat list of MCXmlSectionModel entries, rewrites
 * media paths inside those files, and writes and reads back a compact chapter and section XML.
 * parsePresentation and parseLoaclPresentation fill the list in a fixed order: one parent entry
 * built from properties, then chapter entries, then slide entries, all linked to that parent. The
 * parent's time is the sum of the slide times. writeToXml serializes such a list by nesting each
 * non-parent entry under the latest parent, and getNodeListFromLocal rebuilds the list from that
 * output. The download helpers fetch a presentation file through CommonUtils before parsing it,
 * and every reader comes from createReader.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.text.TextUtils;

import com.zaldevo.base.utils.CommonUtils;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseXMLUtil {
    /**
     * Template that writeToXml writes to disk and then parses again, so the document starts from
     * an empty root element that the later steps fill.
     */
    public  static  String xmlContent= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<nodes version=\"1.1\" ></nodes>";
    /**
     * These path pieces are public and not final, so any caller can reassign them and every other
     * caller sees the change.
     */
    public  static String YUNPATH_FIRST="videoForSeg/yunPan/";
    public  static  String YUNPATH_END=".VIDEOSEGMENTS/meta.json";
    public  static  String YUN_LINK="yunpan";

    // 不加载外部实体，外部实体一律解析为空内容
    private static SAXReader createReader(){
        SAXReader sax = new SAXReader();
        sax.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Returning an empty InputSource rather than null keeps the parser from opening
                // the systemId itself, so a DTD or entity reference is read as empty text.
                return new InputSource(new StringReader(""));
            }
        });
        return sax;
    }

    /**
     * Searches only the direct children of topElement and returns the first one whose name matches
     * exactly. It returns null when either argument is null or no child matches, and
     * getNodeTextFromParent relies on that null to return null for a missing child.
     */
    public static Element getMatchElementByName(String sectionName, Element topElement){
        if (sectionName==null || topElement==null){
            return  null;
        }
        List<Element> list=topElement.elements();
        for (Element e:list){
            if (sectionName.equals(e.getName())){
                return  e;
            }
        }
        return null;
    }

    /**
     * Returns without touching modelList if the file cannot be parsed. Entry ids are id followed
     * by one running counter shared by the parent, the chapters and the slides. With id "abc", the
     * parent gets "abc0", two chapters get "abc1" and "abc2", and the first slide gets "abc3".
     * Because this is string concatenation, a null id gives "null0".
     */
    public static void parsePresentation(String basePath,String filePath, String id,List<MCXmlSectionModel> modelList) {
        org.dom4j.io.SAXReader sax = createReader();
        org.dom4j.Document document = null;
        try {
            document = sax.read(new File(filePath));
        } catch (DocumentException e) {
            e.printStackTrace();
            return;
        }
        Element rootElement = document.getRootElement();
        // Base for slide image URLs. With basePath "a/b/" and id "abc" it is "a/b/abc". With an
        // empty id, "a/b/" becomes "a/b", because each image URL adds its own "/".
        String http_path="";
        if (!TextUtils.isEmpty(id)){
            http_path=basePath+id;
        }else {
            http_path=basePath;
            if (http_path.endsWith("/")){
                http_path=http_path.substring(0,http_path.length()-1);
            }
        }

        int counter=0;
        Element ele=getMatchElementByName("properties",rootElement);
        MCXmlSectionModel model=new MCXmlSectionModel();
        model.setParent(true);
        // If properties is missing, ele is null and getNodeTextFromParent returns null for video,
        // screen and title.
        String video = getNodeTextFromParent("video", ele);
        String screen=getNodeTextFromParent("screen", ele);
        model.setVideoUrl(video);
        model.setScreenUrl(screen);
        model.setTitle(getNodeTextFromParent("title",ele));
        model.setId(id+counter++);
        modelList.add(model);
        int count=0;
        Element element2=getMatchElementByName("chapters",rootElement);
        List<Element> list2=element2.elements();
        // Only children named chapter become entries; other children of chapters are skipped.
        // Chapter entries are flagged isChapter but add nothing to the parent's time.
        for (Element e:list2){
            if (e.getName().equals("chapter")){
                MCXmlSectionModel sectionModel=new MCXmlSectionModel();
                sectionModel.isChapter=true;
                sectionModel.setParent(false);
                sectionModel.setParentModel(model);
                sectionModel.setTitle(getNodeTextFromParent("title",e));
                sectionModel.setId(id+counter++);
                String time = getNodeTextFromParent("time", e);
                // CommonUtils.turnToTime turns the raw time text into the int stored as time, and
                // the unchanged text is kept as strTime for writing back.
                sectionModel.setTime(CommonUtils.turnToTime(time));
                sectionModel.setStrTime(time);
                modelList.add(sectionModel);
            }
        }
        Element element=getMatchElementByName("slides",rootElement);
        List<Element> list=element.elements();
        for (Element e:list){
            if (e.getName().equals("slide")){
                MCXmlSectionModel sectionModel=new MCXmlSectionModel();
                // The slide's id attribute is kept so that writeToPresentionXml can later find the
                // same slide element and rewrite its paths.
                sectionModel.elementId=e.attributeValue("id");
                sectionModel.setParent(false);
                sectionModel.setTitle(getNodeTextFromParent("title",e));
                sectionModel.setId(id+counter++);
                sectionModel.setParentModel(model);
                String time = getNodeTextFromParent("time", e);
                sectionModel.setTime(CommonUtils.turnToTime(time));
                sectionModel.setStrTime(time);
                String thumb = getNodeTextFromParent("thumb", e);
                if(!TextUtils.isEmpty(thumb)){
                    sectionModel.thumbName=thumb;
                }
                String file = getNodeTextFromParent("file", e);
                if (!TextUtils.isEmpty(file)){
                    sectionModel.filePicName=file;
                }
                // An image URL is built only when the name contains ".jpg" or ".png" anywhere. For
                // example, http_path "a/b/abc" and thumb "pics/t.png" give "a/b/abc/pics/t.png"
                // before StringUtils.wrapUrlWithToken adds its token.
                if (!TextUtils.isEmpty(thumb)&&(thumb.contains(".jpg")||thumb.contains(".png"))){
                    sectionModel.setThumbImage(StringUtils.wrapUrlWithToken(http_path+"/"+thumb));
                }
                // A slide whose file is an image gets a full URL in file and is marked
                // isVideo_Image. The bare name stays in filePicName.
                if (!TextUtils.isEmpty(file)&&(file.contains(".jpg")||file.contains(".png"))){
                    sectionModel.file=StringUtils.wrapUrlWithToken(http_path+"/"+file);
                    sectionModel.isVideo_Image=true;
                }
                // Only slide times add to count. For slides of 30 and 45, the parent time becomes
                // 75 once the loop ends.
                count+=sectionModel.getTime();
                modelList.add(sectionModel);
            }
        }
        model.setTime(count);
    }
    /**
     * Same walk and id numbering as parsePresentation, but for a file already on the device. Image
     * names are stored exactly as written in the XML, with no base path and no token.
     */
    public static void parseLoaclPresentation(String filePath, String id, List<MCXmlSectionModel> modelList) {
        org.dom4j.io.SAXReader sax = createReader();
        org.dom4j.Document document = null;
        try {
            document = sax.read(new File(filePath));
        } catch (DocumentException e) {
            e.printStackTrace();
            return;
        }
        Element rootElement = document.getRootElement();

        int counter=0;
        Element ele=getMatchElementByName("properties",rootElement);
        MCXmlSectionModel model=new MCXmlSectionModel();
        model.setParent(true);
        String video = getNodeTextFromParent("video", ele);
        String screen=getNodeTextFromParent("screen", ele);
        model.setVideoUrl(video);
        model.setScreenUrl(screen);
        model.setTitle(getNodeTextFromParent("title",ele));
        model.setId(id+counter++);
        modelList.add(model);
        int count=0;
        Element element2=getMatchElementByName("chapters",rootElement);
        List<Element> list2=element2.elements();
        for (Element e:list2){
            if (e.getName().equals("chapter")){
                MCXmlSectionModel sectionModel=new MCXmlSectionModel();
                sectionModel.isChapter=true;
                sectionModel.setParent(false);
                sectionModel.setParentModel(model);
                sectionModel.setTitle(getNodeTextFromParent("title",e));
                sectionModel.setId(id+counter++);
                String time = getNodeTextFromParent("time", e);
                sectionModel.setTime(CommonUtils.turnToTime(time));
                sectionModel.setStrTime(time);
                modelList.add(sectionModel);
            }
        }
        Element element=getMatchElementByName("slides",rootElement);
        List<Element> list=element.elements();
        for (Element e:list){
            if (e.getName().equals("slide")){
                MCXmlSectionModel sectionModel=new MCXmlSectionModel();
                sectionModel.elementId=e.attributeValue("id");
                sectionModel.setParent(false);
                sectionModel.setTitle(getNodeTextFromParent("title",e));
                sectionModel.setId(id+counter++);
                sectionModel.setParentModel(model);
                String time = getNodeTextFromParent("time", e);
                sectionModel.setTime(CommonUtils.turnToTime(time));
                sectionModel.setStrTime(time);
                String thumb = getNodeTextFromParent("thumb", e);
                if(!TextUtils.isEmpty(thumb)){
                    sectionModel.thumbName=thumb;
                }
                String file = getNodeTextFromParent("file", e);
                if (!TextUtils.isEmpty(file)){
                    sectionModel.filePicName=file;
                }
                if (!TextUtils.isEmpty(thumb)&&(thumb.contains(".jpg")||thumb.contains(".png"))){
                    sectionModel.setThumbImage(thumb);
                }
                if (!TextUtils.isEmpty(file)&&(file.contains(".jpg")||file.contains(".png"))){
                    sectionModel.file=file;
                    sectionModel.isVideo_Image=true;
                }
                count+=sectionModel.getTime();
                modelList.add(sectionModel);
            }
        }
        model.setTime(count);
    }


    /**
     * Returns the text of the first direct child called name. When the parent or child is missing,
     * the call on a null element throws, the exception is printed, and null is returned.
     */
    private static String getNodeTextFromParent(String name,Element ele){
        try{
            Element e=getMatchElementByName(name,ele);
            return  e.getText();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing for an empty localPath. Both checks test screenurl: the video text is replaced
     * only when it contains "video", and the screen text only when it contains "screen". The video
     * path joins VideoConfig.BASE_PATH with File.separator, while the screen path uses
     * BASE_DOWNLOAD_PATH plus "/video".
     */
    public static void writeVideoAndScreenPathToPresentation(String localPath, String youkuVid, String screenurl) {
        if (!TextUtils.isEmpty(localPath)){
            try {
                org.dom4j.io.SAXReader sax = createReader();
                org.dom4j.Document document = sax.read(new File(localPath));
                Element rootElement = document.getRootElement();
                Element properties=getMatchElementByName("properties",rootElement);
                Element video=getMatchElementByName("video",properties);
                if (!TextUtils.isEmpty(screenurl)&&screenurl.contains("video")){
                    video.setText(VideoConfig.BASE_PATH+ File.separator+youkuVid+File.separator+screenurl);
                }
                Element screen=getMatchElementByName("screen",properties);
                if (!TextUtils.isEmpty(screenurl)&&screenurl.contains("screen")) {
                    screen.setText(VideoConfig.BASE_DOWNLOAD_PATH+"/video"+File.separator+youkuVid+File.separator+screenurl);
                }
                // The whole document is already in memory, so the same file can be opened for
                // writing and overwritten with the pretty-printed result. Exceptions are printed,
                // not rethrown.
                OutputFormat format = OutputFormat.createPrettyPrint();
                format.setEncoding("utf-8");
                XMLWriter writer = new XMLWriter(new FileWriter(localPath),format);
                writer.write(document);
                writer.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * For each non-parent entry with an elementId, finds the slide whose id attribute matches.
     * When filePicName is set, it rewrites that slide's file and thumb text to BASE_DOWNLOAD_PATH
     * + "/video/" + path + "/" + name. Parent entries and entries without elementId leave the
     * document unchanged.
     */
    public static void writeToPresentionXml(String path,String presentionPath,List<MCXmlSectionModel> modelList){
        try {
            org.dom4j.io.SAXReader sax = createReader();
            org.dom4j.Document document = sax.read(new File(presentionPath));
            Element rootEelement = document.getRootElement();
            for (MCXmlSectionModel model:modelList){
                if (!model.isParent()){
                    // The slides list is looked up again for each entry, so the work grows with
                    // entries times slides.
                    List<Element> list=getMatchElementByName("slides",rootEelement).elements();
                    for (Element e:list) {
                        if (model.elementId!=null&&model.elementId.equals(e.attributeValue("id"))){
                            Element file=getMatchElementByName("file",e);
                            Element thumb=getMatchElementByName("thumb",e);
                            if (model.filePicName!=null){
                                // The second part after splitting on "/" is kept: "pics/a.jpg"
                                // gives "a.jpg". A name without "/" is kept whole, and the thumb
                                // is rewritten only when a thumbName is set.
                                String[] file_parts=model.filePicName.split("/");
                                String file_path=file_parts.length>1?file_parts[1]:model.filePicName;
                                file.setText(VideoConfig.BASE_DOWNLOAD_PATH+"/video/"+path+"/"+file_path);
                                if (model.thumbName!=null){
                                    String[] thumb_parts=model.thumbName.split("/");
                                    String thumb_path=thumb_parts.length>1?thumb_parts[1]:model.thumbName;
                                    thumb.setText(VideoConfig.BASE_DOWNLOAD_PATH+"/video/"+path+"/"+thumb_path);
                                }
                            }
                        }
                    }
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            XMLWriter writer = new XMLWriter(new FileWriter(presentionPath),format);
            writer.write(document);
            writer.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the file at filePath from modelList. The root type becomes "pic" when any entry has
     * a thumbImage, and "normal" otherwise.
     */
    public static void writeToXml(String filePath,List<MCXmlSectionModel> modelList) {
        File file = new File(filePath);
        File dir = new File(filePath);
        // mkdirs on the full path creates its parent folders, along with a directory at filePath
        // itself. The exists check then deletes that empty directory, so the stream below can
        // create the file.
        dir.mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            // Writing the template first gives the parser a valid file containing only the root,
            // which is then filled and written again.
            os.write(xmlContent);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            org.dom4j.io.SAXReader sax = createReader();
            org.dom4j.Document document = sax.read(new File(filePath));
            Element rootEelement = document.getRootElement();
            Element tempElem = null;
            boolean isPic=false;
            for (MCXmlSectionModel model:modelList){
                if (null!=model.getThumbImage()){
                    isPic=true;
                    break;
                }
            }
            rootEelement.addAttribute("type", isPic ? "pic" : "normal");
            for (MCXmlSectionModel model : modelList) {
                // 创建父节点
                if (model.isParent()){
                    // Each parent entry starts a new chapter element, and every following
                    // non-parent entry is nested under it until the next parent appears.
                    tempElem = rootEelement.addElement("chapter");
                    tempElem.addAttribute("id", model.getId());
                    tempElem.addAttribute("videoUrl", model.getVideoUrl());
                    tempElem.addAttribute("screenUrl", model.getScreenUrl());
                    // Time is written as a decimal string because getNodeListFromLocal reads it
                    // back with Integer.valueOf.
                    tempElem.addAttribute("time",""+model.getTime());
                    tempElem.addAttribute("strTime",model.getStrTime());
                    tempElem.addAttribute("title", model.getTitle());
                }else {
                    // tempElem is the latest chapter element, so the list must begin with a parent
                    // entry, as parsePresentation's output does. If it does not, the exception is
                    // caught and the file keeps only the template. Video and screen URLs come from
                    // the parent entry, and entries flagged isChapter are also written as plain
                    // section elements.
                    Element propertyElement = tempElem.addElement("section");
                    propertyElement.addAttribute("strTime",model.getStrTime());
                    propertyElement.addAttribute("id", model.getId());
                    propertyElement.addAttribute("videoUrl", model.getParentModel().getVideoUrl());
                    propertyElement.addAttribute("screenUrl", model.getParentModel().getScreenUrl());
                    propertyElement.addAttribute("time",""+model.getTime());
                    propertyElement.addAttribute("title", model.getTitle());
                    propertyElement.addAttribute("thumbImage", model.getThumbImage());
                    propertyElement.addAttribute("file",model.file);
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            XMLWriter writer = new XMLWriter(new FileWriter(filePath),format);
            writer.write(document);
            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Reads writeToXml output back into models. Each top-level child becomes a parent entry, and
     * its own children become entries linked to it, all tagged with the root type. The id, title,
     * videoUrl, screenUrl and time attributes are required. A missing one, or a time that is not
     * an integer, throws, and the exception is caught. This ends the read but keeps the entries
     * already added.
     */
    public static void getNodeListFromLocal(File file, List<MCXmlSectionModel> modelList){
        try {
            org.dom4j.io.SAXReader sax = createReader();
            org.dom4j.Document document = sax.read(file);
            Element rootEelement = document.getRootElement();
            String type = "normal";
            // A file without a type attribute is read as "normal", matching writeToXml's choice
            // when no entry has a thumbImage.
            if (rootEelement.attribute("type") != null) {
                type = rootEelement.attribute("type").getText();
            }
            List<Element> children = rootEelement.elements();
            for (Element e : children) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.setId(e.attribute("id").getText());
                model.setTitle(e.attribute("title").getText());
                model.setVideoUrl(e.attribute("videoUrl").getText());
                model.setScreenUrl(e.attribute("screenUrl").getText());
                // A missing strTime is read as an empty string. A missing thumbImage on a section
                // is read as null.
                model.setStrTime(e.attribute("strTime")==null?"":e.attribute("strTime").getText());
                model.setTime(Integer.valueOf(e.attribute("time").getText()));
                model.setParent(true);
                model.setType(type);
                modelList.add(model);
                List<Element> innerEle = e.elements();
                for (Element inner : innerEle) {
                    MCXmlSectionModel innerModel = new MCXmlSectionModel();
                    innerModel.setId(inner.attribute("id").getText());
                    innerModel.setTitle(inner.attribute("title").getText());
                    innerModel.setThumbImage(inner.attribute("thumbImage")==null?null:inner.attribute("thumbImage").getText());
                    innerModel.setVideoUrl(inner.attribute("videoUrl").getText());
                    innerModel.setScreenUrl(inner.attribute("screenUrl").getText());
                    innerModel.setStrTime(inner.attribute("strTime")==null?"":inner.attribute("strTime").getText());
                    innerModel.setTime(Integer.valueOf(inner.attribute("time").getText()));
                    innerModel.setParentModel(model);
                    innerModel.setType(type);
                    modelList.add(innerModel);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 下载 jalnorioPresentation.xml 到本地，并且进行解析
     * @param modelList 解析结果
     * @return  本地 xml 路径
     */
    public static String parseDoubleMp4(String link, String filePath, List<MCXmlSectionModel> modelList){
        // Removing "imsmanifest.xml" leaves the folder of the manifest, for example "a/b/" from
        // "a/b/imsmanifest.xml".
        String basePath = filePath.replace("imsmanifest.xml", "");
        // The second segment of link names the data folder. With link "x/abc/y", key[1] is "abc"
        // and the XML comes from base + "abc/Data/jalnorioPresentation.xml".
        String[] key=link.split("/");
        // link must contain at least one "/", because key[1] is read here and is also used as the
        // id when parsing.
        String str=key[1]+"/Data/";
        String urlStr=basePath+str+"jalnorioPresentation.xml";
        // The download goes to CommonUtils.basePath + "abc/Data/" for key[1] "abc". The local path
        // returned by downloadFile is the one that is parsed and returned.
        String repath=CommonUtils.basePath+str;
        String xmlPath=CommonUtils.downloadFile(urlStr,repath);
        // Passing key[1] as the id makes entry ids "abc0", "abc1" and so on, and places image URLs
        // under basePath + "abc".
        parsePresentation(basePath,xmlPath,key[1],modelList);
        return xmlPath;
    }

    /**
     * Uses a lowercase "data" folder on the remote side and saves to CommonUtils.basePath + link +
     * "/data/". It passes an empty id, so entry ids are "0", "1" and so on. Image URLs sit under
     * basePath with its trailing "/" removed.
     */
    public static String xlParseDoubleMp4(String link, String filePath, List<MCXmlSectionModel> modelList) {
        String basePath = filePath.replace("imsmanifest.xml", "");
        String urlStr=basePath+"data/jalnorioPresentation.xml";
        String repath=CommonUtils.basePath + link + "/data/";
        String xmlPath=CommonUtils.downloadFileWithChinese(urlStr,repath);
        parsePresentation(basePath,xmlPath,"",modelList);
        return xmlPath;
    }

    /**
     * Same download and parse as xlParseDoubleMp4, but it returns the caller's list, now filled,
     * instead of the local file path.
     */
    public static List<MCXmlSectionModel> getModelList(String link, String filePath, List<MCXmlSectionModel> modelList) {
        String basePath = filePath.replace("imsmanifest.xml", "");
        String urlStr=basePath+"data/jalnorioPresentation.xml";
        String repath=CommonUtils.basePath + link + "/data/";
        String xmlPath=CommonUtils.downloadFileWithChinese(urlStr,repath);
        parsePresentation(basePath,xmlPath,"",modelList);
        return modelList;
    }

    /**
     * 下载 filePath 指向的 xml 文件到本地并进行解析
     * @param filePath xml 链接地址
     * @return 本地 xml 路径
     */
    public static String xlParseDoubleMp4ToDownload(String link, String filePath, List<MCXmlSectionModel> modelList) {
        String basePath = "";
        // A path containing "/Da" has "Data/jalnorioPresentation.xml" removed. Any other path has
        // "data/jalnorioPresentation.xml" removed.
        if (filePath.contains("/Da")){
            basePath=filePath.replace("Data/" + "jalnorioPresentation.xml", "");
        }else{
            basePath = filePath.replace("data/" + "jalnorioPresentation.xml", "");
        }
        // Here filePath is already the XML address, so it is downloaded as it is. With
        // "a/b/Data/jalnorioPresentation.xml", basePath is "a/b/" and slide images resolve under
        // "a/b".
        String urlStr = filePath;
        String repath=CommonUtils.basePath + link + "/data/";
        String xmlPath=CommonUtils.downloadFileWithChinese(urlStr,repath);
        // Parsing uses an empty id, so entry ids are plain counter values starting at "0".
        parsePresentation(basePath,xmlPath,"",modelList);
        return xmlPath;
    }
}
