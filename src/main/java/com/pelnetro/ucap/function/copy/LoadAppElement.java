/*
 * Loads element definitions from appElement.xml under the WEB-INF path once and keeps them in a
 * map keyed by table name. getInstance creates the single instance and parses the file under a
 * lock. Each doc/element node becomes an AppElement whose XML attributes set its properties, and
 * addElement then stores it.
 */
package com.pelnetro.ucap.function.copy;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class LoadAppElement {
    public Map<String,Object> element;

    private static LoadAppElement loadAppConfig = null;

    public static synchronized LoadAppElement getInstance(){
        if(loadAppConfig == null){
            loadAppConfig = new LoadAppElement();
            loadAppConfig.initElement();
        }
        return loadAppConfig;
    }

    /**
     * 读元素配置
     */
    public void initElement() {
        String filename = EnvironmentUtil.getInstance().getWebInfPath() + File.separator + "appElement.xml";
        File file = new File(filename);
        Digester digester = new Digester();

        // The instance is the Digester root, so the addSetNext rule registered below calls
        // addElement on it for every parsed element.
        digester.push(this);

        setElement(digester, "doc/element", "addElement", AppElement.class);

        try {
            // Parse errors are only printed; the instance is still returned, with element left
            // null or only partly filled.
            digester.parse(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public void setElement(Digester digester, String xpathExpression, String method, Class c) {
        digester.addObjectCreate(xpathExpression, c);
        digester.addSetProperties(xpathExpression);
        digester.addSetNext(xpathExpression, method, c.getName());
    }

    /**
     * Entries keep the order of the file; a repeated tab name replaces the earlier entry but keeps
     * its position.
     */
    public void addElement(AppElement ae){
        if(element==null){
            element = new LinkedHashMap<String,Object>();
        }
        element.put(ae.getTabName(),ae);
    }

    public Map<String,Object> getElement() {
        return element;
    }

    public void setElement(Map<String,Object> element) {
        this.element = element;
    }

    /**
     * Returns null for an unknown tab name; at least one element must have been loaded, since
     * element stays null otherwise.
     */
    public AppElement getElementByTabName(String tabName){
        return (AppElement)element.get(tabName);
    }

}
