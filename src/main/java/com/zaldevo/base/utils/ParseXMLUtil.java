/*
 * Reads course presentation XML with dom4j and turns it into a flat list of MCXmlSectionModel
 * entries, then writes that list back out as a simpler chapter/section XML. The parse methods
 * append to a list the caller supplies, in a fixed order: one parent model built from properties,
 * then one model per chapter, then one per slide. All entries share a counter-based id prefixed
 * with key, and the parent's time is the sum of the slide times only. writeToXml serialises such a
 * list and getNodeListFromLocal reads that output back into models. The download helpers first
 * fetch the remote presentation file and then hand the saved copy to parsePresentation.
 */
package com.zaldevo.base.utils;

import android.text.TextUtils;

import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 解析XML的工具类
 */
public class ParseXMLUtil {

    /**
     * Template document holding an empty nodes root; writeToXml writes it to disk first so that
     * SAXReader has a root element to add chapters to.
     */
    public static String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nodes version=\"1.1\" ></nodes>";
    public static String YUNPATH_FIRST = "videoForSeg/yunPan/";
    public static String YUNPATH_END = ".VIDEOSEGMENTS/meta.json";
    public static String YUN_LINK = "yunpan";

    /**
     * Scans only the direct children of parentNode, not deeper descendants, and returns the first
     * one whose name equals nodeName. A null argument or no match gives null. The do/while takes
     * the next child before each name test and returns null as soon as the iterator runs out.
     */
    public static Element getMatchElementByName(String nodeName, Element parentNode) {
        if (nodeName == null || parentNode == null) {
            return null;
        }
        List elements = parentNode.elements();
        Iterator iterator = elements.iterator();

        Element elem;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            elem = (Element)iterator.next();
        } while(!nodeName.equals(elem.getName()));

        return elem;
    }

    /**
     * 解析Presentation.xml
     */
    public static void parsePresentation(String link, String xmlPath, String key, List<MCXmlSectionModel> list) {
        //创建一个SAXReader对象
        SAXReader reader = SAXReader.createDefault();
        Document document = null;
        try {
            document = reader.read(new File(xmlPath));
        } catch (DocumentException e) {
            // A missing or malformed file ends the call with an unchecked exception before
            // anything has been added to the list.
            throw new IllegalStateException(e);
        }
        //获取根节点
        Element rootElement = document.getRootElement();
        String baseHttpPath;
        if(!TextUtils.isEmpty(key)){
            baseHttpPath = link+key;
        } else {
            baseHttpPath = link;
            if (baseHttpPath.endsWith("/")) {
                baseHttpPath = baseHttpPath.substring(0, baseHttpPath.length() - 1);
            }
        }
        // This one counter feeds every id in document order. The parent gets key+"0", then the
        // chapters, then the slides, so with key "" the ids run "0", "1", "2" and so on.
        int count = 0;
        Element propertiyElement = ParseXMLUtil.getMatchElementByName("properties", rootElement);
        MCXmlSectionModel parentModel = new MCXmlSectionModel();
        parentModel.setParent(true);
        // getNodeTextFromParent returns null when properties or the child is missing, so these
        // fields can stay null.
        String videoUrl = ParseXMLUtil.getNodeTextFromParent("video", propertiyElement);
        String screentUrl = ParseXMLUtil.getNodeTextFromParent("screen", propertiyElement);
        parentModel.setVideoUrl(videoUrl);
        parentModel.setScreenUrl(screentUrl);
        parentModel.setTitle(ParseXMLUtil.getNodeTextFromParent("title", propertiyElement));
        parentModel.setId(key+(count++));
        list.add(parentModel);
        // Only slides add to totalTime; chapter times are parsed but never summed.
        int totalTime = 0;
        // Chapters are listed before slides and are flagged isChapter. They get the parent link
        // but no media fields.
        Element elementChapter = ParseXMLUtil.getMatchElementByName("chapters", rootElement);
        List<Element> ChapterElements = elementChapter.elements();
        for (Element chapterE : ChapterElements) {
            if (chapterE.getName().equals("chapter")) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.isChapter = true;
                model.setParent(false);
                model.setParentModel(parentModel);
                model.setTitle(ParseXMLUtil.getNodeTextFromParent("title", chapterE));
                model.setId(key+(count++));
                // The raw time text goes into strTime, while turnToTime's converted value goes
                // into time, which is what the parent total adds up.
                String time = ParseXMLUtil.getNodeTextFromParent("time", chapterE);
                model.setTime(CommonUtils.turnToTime(time));
                model.setStrTime(time);
                list.add(model);
            }
        }
        Element element = ParseXMLUtil.getMatchElementByName("slides", rootElement);
        List<Element> elements = element.elements();
        for (Element e : elements) {
            if (e.getName().equals("slide")) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                // The slide's id attribute is kept so that writeToPresentionXml can find this
                // slide again in the source XML.
                model.elementId = e.attributeValue("id");
                model.setParent(false);
                model.setTitle(ParseXMLUtil.getNodeTextFromParent("title", e));
                model.setId(key+(count++));
                model.setParentModel(parentModel);
                String time = ParseXMLUtil.getNodeTextFromParent("time", e);
                model.setTime(CommonUtils.turnToTime(time));
                model.setStrTime(time);
                // thumbName and filePicName keep the relative names exactly as read. Full URLs are
                // built only for names containing ".jpg" or ".png", so any other name leaves
                // thumbImage and file unset.
                String thumbImage = ParseXMLUtil.getNodeTextFromParent("thumb", e);
                if(!TextUtils.isEmpty(thumbImage)){
                    model.thumbName = thumbImage;
                }
                String file = ParseXMLUtil.getNodeTextFromParent("file", e);
                if(!TextUtils.isEmpty(file)){
                    model.filePicName = file;
                }
                if (!TextUtils.isEmpty(thumbImage) && (thumbImage.contains(".jpg") || thumbImage.contains(".png"))) {
                    String thumbImageUrl = StringUtils.wrapUrlWithToken(baseHttpPath+"/"+thumbImage);
                    model.setThumbImage(thumbImageUrl);
                }
                // A picture-type file also marks the slide as isVideo_Image.
                if(!TextUtils.isEmpty(file) && (file.contains(".jpg") || file.contains(".png"))){
                    model.file = StringUtils.wrapUrlWithToken(baseHttpPath+"/"+file);
                    model.isVideo_Image = true;
                }
                totalTime = totalTime + model.getTime();
                list.add(model);
            }
        }
        // The total is set after the loop on the parent already at the head of the list. For
        // example, slides of 30 and 45 give 75.
        parentModel.setTime(totalTime);
    }


    /**
     * 解析本地教案
     */
    public static void parseLoaclPresentation(String xmlPath, String key, List<MCXmlSectionModel> list) {
        //创建一个SAXReader对象
        SAXReader reader = SAXReader.createDefault();
        // Follows the same walk as parsePresentation, with the same ids, ordering and time total,
        // but for a file already on disk. Thumb and file names are stored unchanged as relative
        // paths, with no base URL and no token.
        Document document = null;
        try {
            document = reader.read(new File(xmlPath));
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
        //获取根节点
        Element rootElement = document.getRootElement();
        int count = 0;
        Element propertiyElement = ParseXMLUtil.getMatchElementByName("properties", rootElement);
        MCXmlSectionModel parentModel = new MCXmlSectionModel();
        parentModel.setParent(true);
        String videoUrl = ParseXMLUtil.getNodeTextFromParent("video", propertiyElement);
        String screentUrl = ParseXMLUtil.getNodeTextFromParent("screen", propertiyElement);
        parentModel.setVideoUrl(videoUrl);
        parentModel.setScreenUrl(screentUrl);
        parentModel.setTitle(ParseXMLUtil.getNodeTextFromParent("title", propertiyElement));
        parentModel.setId(key+(count++));
        list.add(parentModel);
        int totalTime = 0;
        Element elementChapter = ParseXMLUtil.getMatchElementByName("chapters", rootElement);
        List<Element> ChapterElements = elementChapter.elements();
        for (Element chapterE : ChapterElements) {
            if (chapterE.getName().equals("chapter")) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.isChapter = true;
                model.setParent(false);
                model.setParentModel(parentModel);
                model.setTitle(ParseXMLUtil.getNodeTextFromParent("title", chapterE));
                model.setId(key+(count++));
                String time = ParseXMLUtil.getNodeTextFromParent("time", chapterE);
                model.setTime(CommonUtils.turnToTime(time));
                model.setStrTime(time);
                list.add(model);
            }
        }
        Element element = ParseXMLUtil.getMatchElementByName("slides", rootElement);
        List<Element> elements = element.elements();
        for (Element e : elements) {
            if (e.getName().equals("slide")) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.elementId = e.attributeValue("id");
                model.setParent(false);
                model.setTitle(ParseXMLUtil.getNodeTextFromParent("title", e));
                model.setId(key+(count++));
                model.setParentModel(parentModel);
                String time = ParseXMLUtil.getNodeTextFromParent("time", e);
                model.setTime(CommonUtils.turnToTime(time));
                model.setStrTime(time);
                String thumbImage = ParseXMLUtil.getNodeTextFromParent("thumb", e);
                if(!TextUtils.isEmpty(thumbImage)){
                    model.thumbName = thumbImage;
                }
                String file = ParseXMLUtil.getNodeTextFromParent("file", e);
                if(!TextUtils.isEmpty(file)){
                    model.filePicName = file;
                }
                // Here the picture test only decides whether the fields are filled, because the
                // relative names are used as they are.
                if (!TextUtils.isEmpty(thumbImage) && (thumbImage.contains(".jpg") || thumbImage.contains(".png"))) {
                    model.setThumbImage(thumbImage);
                }
                if(!TextUtils.isEmpty(file) && (file.contains(".jpg") || file.contains(".png"))){
                    model.file = file;
                    model.isVideo_Image = true;
                }
                totalTime = totalTime + model.getTime();
                list.add(model);
            }
        }
        parentModel.setTime(totalTime);
    }


    /**
     * Rewrites properties in place, choosing by which word type contains. "video" sets the video
     * text, and "screen" or "ppt" sets the screen text, each to VIDEO_PATH/fileName/type. A type
     * containing several words sets several fields. Any exception, including one from an absent
     * properties element, is only printed.
     */
    public static void writeVideoAndScreenPathToPresentation(String filePath, String fileName, String type) {
        try{
            SAXReader reader = SAXReader.createDefault();
            Document document = reader.read(new File(filePath));
            //获取根节点
            Element rootElement = document.getRootElement();
            Element properties = getMatchElementByName("properties", rootElement);
            Element video = getMatchElementByName("video", properties);
            if(!TextUtils.isEmpty(type) && type.contains("video")){
                video.setText(Contants.VIDEO_PATH + File.separator +fileName+ File.separator + type);
            }
            Element screen = getMatchElementByName("screen", properties);
            if(!TextUtils.isEmpty(type) && type.contains("screen")){
                screen.setText(Contants.VIDEO_PATH + File.separator +fileName+ File.separator + type);
            }
            if (!TextUtils.isEmpty(type) && type.contains("ppt")) {
                screen.setText(Contants.VIDEO_PATH + File.separator + fileName + File.separator + type);
            }
            // Output is pretty-printed, declared as utf-8 and written back over the file it was
            // read from.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            XMLWriter writer = new XMLWriter(new FileWriter(filePath), format);
            writer.write(document);
            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Points each slide's file and thumb in the presentation XML at local copies. For every
     * non-parent model with an elementId, the slide whose id attribute matches gets
     * VIDEO_PATH/filePath/ plus the part of the stored name after its first "/". For example,
     * "img/1.jpg" becomes VIDEO_PATH/filePath/1.jpg. Chapter models carry no elementId and are
     * skipped.
     */
    public static void writeToPresentionXml(String filePath,String presentionPath,List<MCXmlSectionModel> list){

        try{
            SAXReader reader = SAXReader.createDefault();
            Document document = reader.read(new File(presentionPath));
            //获取根节点
            Element rootEelement = document.getRootElement();
            for (MCXmlSectionModel model : list) {
                if(!model.isParent()) {
                    // The slides list is fetched again for each model. Matches only change element
                    // text, so the order of models does not affect the result.
                    List<Element> elements = getMatchElementByName("slides", rootEelement).elements();
                    if(model.elementId!=null){
                        for (Element ele : elements) {
                            String id = ele.attributeValue("id");
                            if (model.elementId.equals(id)) {
                                Element file = getMatchElementByName("file", ele);
                                Element thumb = getMatchElementByName("thumb", ele);
                                if(model.filePicName!=null) {
                                    // The stored name must contain a "/" so that index 1 exists.
                                    // Otherwise the exception ends the whole update through the
                                    // catch below, before anything is written.
                                    String file_path = model.filePicName.split("/")[1];
                                    file.setText(Contants.VIDEO_PATH + '/'+filePath+'/'+file_path);
                                }
                                if(model.thumbName!=null) {
                                    String thumb_path = model.thumbName.split("/")[1];
                                    thumb.setText(Contants.VIDEO_PATH + '/'+filePath+'/'+thumb_path);
                                }
                            }
                        }
                    }
                }
            }

            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            XMLWriter writer = new XMLWriter(new FileWriter(presentionPath), format);
            writer.write(document);
            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds a fresh file from the list by writing the template root first, then reopening it and
     * filling it in. Each parent model becomes a chapter element, and every following non-parent
     * model becomes a section under the most recent chapter. The list must therefore start with a
     * parent, as the parse methods produce. Section media URLs are taken from the parent model,
     * not from the section.
     */
    public static void writeToXml(String filePath,List<MCXmlSectionModel> list){
        File childFile = new File(filePath);
        childFile.mkdirs();
        if(childFile.exists()){
            childFile.delete();
        }
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(childFile), "utf-8");
            writer.write(xmlContent);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            SAXReader reader = new SAXReader();
            Document document = reader.read(new File(filePath));
            //获取根节点
            Element rootEelement = document.getRootElement();
            // The root is tagged "pic" when any model has a thumbImage and "normal" otherwise;
            // getNodeListFromLocal copies this type onto every model it reads.
            boolean isPic = false;
            for (MCXmlSectionModel model : list) {
                if(model.getThumbImage()!=null) {
                    isPic = true;
                    break;
                }
            }
            rootEelement.addAttribute("type", isPic?"pic":"normal");
            Element chapterElem = null;
            for (MCXmlSectionModel model : list) {
                if(model.isParent()){
                    Element elementMain = rootEelement.addElement("chapter");
                    chapterElem = elementMain;
                    elementMain.addAttribute("id",model.getId());
                    elementMain.addAttribute("videoUrl",model.getVideoUrl());
                    elementMain.addAttribute("screenUrl",model.getScreenUrl());
                    // time is stored as decimal text and read back with Integer.valueOf.
                    elementMain.addAttribute("time",model.getTime()+"");
                    elementMain.addAttribute("strTime",model.getStrTime());
                    elementMain.addAttribute("title",model.getTitle());
                } else {
                    // chapterElem stays null until the first parent model, so a list that begins
                    // with a section fails here and the error is only printed.
                    Element element = chapterElem.addElement("section");
                    element.addAttribute("strTime", model.getStrTime());
                    element.addAttribute("id", model.getId());
                    element.addAttribute("videoUrl", model.getParentModel().getVideoUrl());
                    element.addAttribute("screenUrl", model.getParentModel().getScreenUrl());
                    element.addAttribute("time", model.getTime() + "");
                    element.addAttribute("title", model.getTitle());
                    element.addAttribute("thumbImage", model.getThumbImage());
                    element.addAttribute("file", model.file);
                }
            }

            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            XMLWriter writer = new XMLWriter(new FileWriter(filePath), format);
            writer.write(document);
            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads a file in the writeToXml layout back into models. Each chapter is appended as a
     * parent, followed by its sections in order, each linked to it through parentModel. Every
     * model gets the root's type, or "normal" if the root has none. id, title, videoUrl, screenUrl
     * and time must be present on each element, while strTime defaults to an empty string and
     * thumbImage to null. On failure the error is printed and the list keeps whatever was already
     * added.
     */
    public static void getNodeListFromLocal(File file,List<MCXmlSectionModel> list){
        try{
            SAXReader reader = new SAXReader();
            Document document = reader.read(file);
            //获取根节点
            Element rootEelement = document.getRootElement();


            String type ="normal";
            if(rootEelement.attribute("type")!=null) {
                type = rootEelement.attribute("type").getText();
            }
            List<Element> elements = rootEelement.elements();
            for (Element e :elements) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.setId(e.attribute("id").getText());
                model.setTitle(e.attribute("title").getText());
                model.setVideoUrl(e.attribute("videoUrl").getText());
                model.setScreenUrl(e.attribute("screenUrl").getText());
                model.setStrTime(e.attribute("strTime")==null?"":e.attribute("strTime").getText());
                model.setTime(Integer.valueOf(e.attribute("time").getText()));
                model.setParent(true);
                model.setType(type);
                list.add(model);
                List<Element> innerEle = e.elements();
                for (Element inner: innerEle) {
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
                    list.add(innerModel);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the text of the first direct child named nodeName. When node is null or has no such
     * child, the exception is caught and printed and null is returned, so callers treat null as
     * missing.
     */
    private static String getNodeTextFromParent(String nodeName,Element node){
        String text =null;
        try {
            text =getMatchElementByName(nodeName,node).getText();
        } catch (Exception e){
            e.printStackTrace();
        }

        return text ;
    }


    /**
     * Finds the course base by removing "imsmanifest.xml" from the manifest link, then downloads
     * data/jalnorioPresentation.xml from there into basePath/<user>/data/. It parses the saved
     * copy with no key and returns the local path. An empty userId falls back to Const.USERNAME
     * for the folder name.
     */
    public static String parseDoubleMp4(String userId, String link, List<MCXmlSectionModel> list) {
        String basePath = link.replace("imsmanifest.xml", "");
        String path = basePath + "data/jalnorioPresentation.xml";
        String linkUsername = userId.equals("") ? Const.USERNAME : userId;
        String savePath = CommonUtils.basePath + linkUsername + "/data/";
        String retPath = CommonUtils.downloadFileWithChinese(path, savePath);
        parsePresentation(basePath, retPath, "", list);
        return retPath;
    }
    /**
     * Same as parseDoubleMp4, except the save folder is named by linktag instead of by a user.
     */
    public static String xlParseDoubleMp4(String linktag, String link, List<MCXmlSectionModel> list) {
        String basePath = link.replace("imsmanifest.xml", "");
        String path = basePath + "data/jalnorioPresentation.xml";
        String savePath = CommonUtils.basePath + linktag + "/data/";
        String retPath = CommonUtils.downloadFileWithChinese(path, savePath);
        parsePresentation(basePath, retPath, "", list);
        return retPath;
    }
    /**
     * Same download and parse as xlParseDoubleMp4, but returns the filled list, which is the same
     * list passed in, instead of the saved path.
     */
    public static List<MCXmlSectionModel> getModelList(String linktag, String link, List<MCXmlSectionModel> list) {
        String basePath = link.replace("imsmanifest.xml", "");
        String path = basePath + "data/jalnorioPresentation.xml";
        String savePath = CommonUtils.basePath + linktag + "/data/";
        String retPath = CommonUtils.downloadFileWithChinese(path, savePath);
        parsePresentation(basePath, retPath, "", list);
        return list;
    }
    public static String xlParseDoubleMp4ToDownload(String linktag, String link, List<MCXmlSectionModel> list) {
        String basePath;
        if(link.contains("/Da")) {
             basePath = link.replace("Data/jalnorioPresentation.xml", "");
        } else {
             basePath = link.replace("data/jalnorioPresentation.xml", "");
        }
        String savePath = CommonUtils.basePath + linktag + "/data/";
        String retPath = CommonUtils.downloadFileWithChinese(link, savePath);
        parsePresentation(basePath, retPath, "", list);
        return retPath;
    }

}
