/*
 * Keeps a list of Step records in an index.xml file under the directory returned by
 * SDCardHelper.getCacheDir for a package name. Each record is a step element whose imgName,
 * thumbImgName, difficult and isCustom attributes mirror the Step fields. init writes the file
 * once from a default list, and getAllStep reads it back into Step objects. insertNewStep,
 * removeCustomStep and updateStep each parse the whole file, edit the DOM and rewrite it through
 * save, matching entries by imgName. XML and I/O errors are caught inside each method rather than
 * passed to callers.
 */
package com.alvono.yizhipingtu.logic;

import com.alvono.yizhipingtu.util.Step;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * description：xml数据相关的工具类
 */
public class XmlUtils {
    /*
     * 相关属性说明： 1.imgName，图片的名字。2.thumbImgName，对应小图的名字。3.difficult，对应该图片的
     * 难度。4.isCustom,是否是自拍图。
     */

    /**
     * 获取所有的图片信息。
     */
    public static List<Step> getAllStep(String packageName) {
        // Returns the filled list when parsing succeeds. A configuration, SAX or I/O error, such
        // as a missing index.xml, falls through to return null, so callers must tell null apart
        // from an empty list, which comes from a root with no step elements.
        List<Step> steps = new ArrayList<Step>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new File(SDCardHelper
                    .getCacheDir(packageName) + "index.xml"));
            if (doc != null) {
// 此处先获取根节点，再进行遍历创建节点对象加入steps
                Element root = doc.getDocumentElement();
                // 首先获取root下面的所有子节点
                NodeList childs = root.getElementsByTagName("step");
                // getElementsByTagName matches step elements at any depth under root, in document
                // order, so the returned list keeps the order in which entries were written.
                for (int i = 0, count = childs.getLength(); i < count; i++) {
                    Element child = (Element) childs.item(i);
                    String imgName = child.getAttribute("imgName");
                    String thumbImgName = child.getAttribute("thumbImgName");
                    String difficult = child.getAttribute("difficult");
                    // Only the exact text true gives true; "True", "1" or a missing attribute all
                    // read as false, which matches the String.valueOf(boolean) used when writing.
                    boolean isCustom = "true".equals(child
                            .getAttribute("isCustom"));
                    // difficult must hold a decimal integer: difficult="3" becomes 3, while a
                    // missing or non-numeric value makes parseInt throw NumberFormatException,
                    // which the catch blocks here do not handle.
                    steps.add(new Step(imgName, thumbImgName, Integer
                            .parseInt(difficult), isCustom));
                }
                return steps;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Seeds index.xml from the given steps only when the file does not exist yet, so an existing
     * index is never overwritten; entries are written in list order.
     */
    public static void init(List<Step> steps, String packageName) {
        File indexFile = new File(SDCardHelper.getCacheDir(packageName) + "index.xml");
        if (indexFile.exists()) {
            return;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();
            if (doc != null) {
                // An empty list still produces a file holding just an empty root element.
                Element root = doc.createElement("root");
                for (Step step : steps) {
                    Element child = doc.createElement("step");
                    child.setAttribute("imgName", step.getImgName());
                    child.setAttribute("thumbImgName", step.getThumbImgName());
                    child.setAttribute("difficult",
                            String.valueOf(step.getDifficult()));
                    child.setAttribute("isCustom",
                            String.valueOf(step.isCustom()));
                    root.appendChild(child);
                }
                doc.appendChild(root);
                save(doc, SDCardHelper.getCacheDir(packageName) + "index.xml");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the step as the last child of the root without checking for an entry with the same
     * imgName, so calling it twice yields two entries that getAllStep returns separately. The file
     * must already exist, normally through init; if parsing fails, nothing is written.
     */
    public static void insertNewStep(Step newstep, String packageName) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new File(SDCardHelper
                    .getCacheDir(packageName) + "index.xml"));
            if (doc != null) {
// 获取根节点
                Element root = doc.getDocumentElement();
// 创建新的step节点并加入根节点
                Element child = doc.createElement("step");
                child.setAttribute("imgName", newstep.getImgName());
                child.setAttribute("thumbImgName", newstep.getThumbImgName());
                child.setAttribute("difficult",
                        String.valueOf(newstep.getDifficult()));
                child.setAttribute("isCustom",
                        String.valueOf(newstep.isCustom()));
                root.appendChild(child);
                save(doc, SDCardHelper.getCacheDir(packageName) + "index.xml");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
    }

    /**
     * Deletes every step element whose imgName equals the given step's imgName. The isCustom
     * attribute is not checked, and the file is rewritten even when nothing matched.
     */
    public static void removeCustomStep(Step removestep, String packageName) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new File(SDCardHelper
                    .getCacheDir(packageName) + "index.xml"));
            if (doc != null) {
// 获取根节点
                Element root = doc.getDocumentElement();
// 首先获取root下面的所有子节点
                NodeList childs = root.getElementsByTagName("step");
                // 倒序遍历，删除节点时不影响尚未访问的节点
                for (int i = childs.getLength() - 1; i >= 0; i--) {
                    Element child = (Element) childs.item(i);
                    String imgName = child.getAttribute("imgName");
                    if (removestep.getImgName().equals(imgName)) {
                        root.removeChild(child);
                    }
                }
                save(doc, SDCardHelper.getCacheDir(packageName) + "index.xml");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole document over the file at path as UTF-8 with indentation turned on.
     * Transformer errors are printed and not reported to the caller.
     */
    private static void save(Document doc, String path) {
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(path);
            transformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the difficult attribute, on every entry whose imgName matches. The other fields
     * of updatestep are ignored, so a new thumbnail name or custom flag is not saved through this
     * method.
     */
    public static void updateStep(Step updatestep, String packageName) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new File(SDCardHelper
                    .getCacheDir(packageName) + "index.xml"));
            if (doc != null) {
// 获取根节点
                Element root = doc.getDocumentElement();
// 首先获取root下面的所有子节点
                NodeList childs = root.getElementsByTagName("step");
                for (int i = 0, count = childs.getLength(); i < count; i++) {
                    Element child = (Element) childs.item(i);
                    String imgName = child.getAttribute("imgName");
                    if (updatestep.getImgName().equals(imgName)) {
                        child.setAttribute("difficult",
                                String.valueOf(updatestep.getDifficult()));
                    }
                }
                save(doc, SDCardHelper.getCacheDir(packageName) + "index.xml");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
