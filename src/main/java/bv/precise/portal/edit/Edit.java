package bv.precise.portal.edit;

import com.liferay.portal.model.UserGroupModel;
import com.sydalia.portal.edit.dynamicObjects.BaseObject;
import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class Edit {

    protected static final Logger m_loggerEdit = Logger.getLogger(Edit.class.getName());

    protected SDKObject sdkObject;

    /**
     * Current element for init of current datasource
     */
    protected Element elementInit;

    /**
     * General resource object - for translation general words
     */
    protected Resource resGeneral;

    /**
     * Webapp resource object - for translation special words
     */
    protected Resource resWebapp;

    /**
     * Hold all preferences parameters
     */
    protected PortletPreferences prefs;

    /**
     * Hold reference to the portlet session
     */
    protected PortletSession portletSession;

    /**
     * Current datasource web service address
     */
    protected String wsAddress;

    /**
     * Current datasource adapter name
     */
    protected String wsName;

    /**
     * Last response error.
     */
    protected String errorResponse = "";

    /**
     * General error.
     */
    protected String errorGeneral = "";

    /**
     * Hold the groups of the current user
     */
    protected List lstUserGroups;

    /**
     * Hold all the html of previus created object
     */
    protected HashMap hashHtmlObjects = new HashMap();

    /**
     * Hold portlet internal parameters
     */
    protected HashMap editMap;

    /**
     * Hold the name of the portlet
     */
    protected String portletName;

    /**
     * Hold the name of the web app
     */
    protected String contextName;

    /**
     * Hold the Datasources names the portlet supports
     */
    protected String[] precise_support_adapters;

    /**
     * Edit Constructor
     *
     * @param renderRequest - Viewer request for portlet
     * @param portletConfig - The portlet configuration object that is
     *                      used to access the resource bundle.
     */
    public Edit(RenderRequest renderRequest, PortletConfig portletConfig) {
        resWebapp = new Resource(renderRequest, portletConfig);
        resGeneral = new Resource(renderRequest);
        User user = new User(renderRequest);


        lstUserGroups = user.getGroupList();
        String precise_support_adapters_string = portletConfig.getInitParameter("precise_support_adapters");
        
        if((precise_support_adapters_string != null) &&  (!precise_support_adapters_string.equals(""))){
        	precise_support_adapters = precise_support_adapters_string.split(",");	
        }
        else{
        	precise_support_adapters = new String[]{"all"};
        }
        
        portletName = portletConfig.getPortletName();
        contextName = portletConfig.getPortletContext().getPortletContextName();

        prefs = renderRequest.getPreferences();
        portletSession = renderRequest.getPortletSession();

        editMap = (HashMap) portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
        if (editMap == null) {
            m_loggerEdit.debug("Use preferences in the Edit mode (or default values in the first time) - external loading");
            portletSession.setAttribute("editMap", new HashMap(), PortletSession.PORTLET_SCOPE);
            editMap = (HashMap) portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
            editMap.putAll(prefs.getMap());
            editMap.put("blnUseSession", new String[]{"false"});
        } else {
            m_loggerEdit.debug("Use parameters from the session in the Edit mode - internal loading");
            editMap.put("blnUseSession", new String[]{"true"});
        }
    }
    
    
    /**
     * Update the edit initiation parameters
     * @param dataSource
     */
    protected void updateEditParametersByDatasource(I3DataSource dataSource){

    	
    	sdkObject = SDKManager.getSDKObject(portletName, 
                contextName, 
                dataSource.getWsName());
    	elementInit = sdkObject.getInitXML();
    	wsName = dataSource.getWsName();
    	wsAddress = dataSource.getPath();

    }
    

    /**
     * @return Portlet preference title
     */
    public String getTitle() {
        String title = "";
        try {
            title = ((String[]) editMap.get("_portletName"))[0];
        } catch (Exception e) {
        }

        return title;
    }

    /**
     * @return Portlet features
     */
    public String getFields() {
        Element elemFields = elementInit.getChild("fields");
        if (elemFields == null)
            return "";
        String checked = "";
        List elemDefaultFields = null;
        StringBuffer html = new StringBuffer(100);

        String defaultFields = null;
        try {
            defaultFields = ((String[]) editMap.get("fields"))[0];
        } catch (Exception e) {
        }


        if (defaultFields != null && !defaultFields.equals("")) {
            elemDefaultFields = Util.getElementFromString(defaultFields).getChildren("field");
        }

        html.append("<table id=\"tblFields\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        List fields = elemFields.getChildren("field");
        for (int i = 0; i < fields.size(); i++) {
            Element xmlNode = (Element) fields.get(i);

            String caption = xmlNode.getAttributeValue("caption");
            String id = xmlNode.getAttributeValue("id");
            String format = xmlNode.getAttributeValue("format");

            String xAxisText = "";
            String isXaxis = xmlNode.getAttributeValue("is-x-axis");//check if the field is x-axis
            if (isXaxis != null && isXaxis.equals("true")) {
                xAxisText = resGeneral.get("edit.xAxis");
            }
            checked = "";

            //get the checked value
            if (elemDefaultFields != null) {
                //check the checkbox according to the default value
                for (int j = 0; j < elemDefaultFields.size(); j++) {
                    if (((Element) elemDefaultFields.get(j)).getAttributeValue("id").equals(id)) {
                        checked = "checked";
                        break;
                    }
                }
            } else {//check the checkbox according to is-default attribute in the init file
                String isDefault = xmlNode.getAttributeValue("is-default");
                if (isDefault != null && isDefault.equals("true")) {
                    checked = "checked";
                }
            }

            if (i != 0) {
                html.append("<tr><td style=\"height:5\"></td></tr>");
            }

            html.append("<tr><td class=\"labelPadding\" ><input type=\"checkbox\" id=\"" + id + "\" "
                    + checked + " xmlDefinition=\""
                    + Util.getStringFromElement(xmlNode) + "\" /></td>");
            html.append("<td nowrap style=\"padding-right:20;\">" + resWebapp.get(caption) + "&nbsp;</td>");

            html.append("<td nowrap style=\"padding-right:20;\">"
                    + resGeneral.get("unit." + FormatTypes.getUnitForFormat(format)) + "&nbsp;</td>");

            html.append("<td nowrap>" + xAxisText + "&nbsp;</td>");
            html.append("<td width=\"100%\" /></tr>");
        }

        html.append("</table>");

        return html.toString();
    }

    /**
     * @return Portlet data source
     * @throws AdapterNotFoundException
     */
    public String getDataSources() throws AdapterNotFoundException {


        //Get adapter
        Element elemAdapter = AdaptersUtil.getSingleAdapter(wsName);
        if (elemAdapter == null) {
            setGeneralError("edit.message.noAdapter");
            return "";
        }

        //Get data source elements
        Element elemDataSources = elemAdapter.getChild("data-sources");
        if (elemDataSources == null) {
            setGeneralError("edit.message.noDataSource");
            return "";
        }
        List listDataSource = elemDataSources.getChildren("data-source");//get all datasources

        //No datasources were found
        if (listDataSource.size() == 0) {
            setGeneralError("edit.message.noDataSource");
            return "";
        }

        StringBuffer strOptions = new StringBuffer(100);

        strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");
        boolean isRelevantDataSourceExist = false;//represnt if one relevant datasource was selected or the user


        for (int i = 0; i < listDataSource.size(); i++) {
            Element dataSource = (Element) listDataSource.get(i);

            //Get the datasource group
            String group = null;
            try {
                group = dataSource.getChildText("group");
            } catch (Exception e) {
            }

            //Does the user has permitions to see this group
            if (group == null || group.equals("") || isUserInGroup(group)) {
                strOptions.append("<option");
                strOptions.append(" _wsName=\"" + wsName + "\"");

                String dataSourceName = dataSource.getAttributeValue("name");
                strOptions.append(" value=\"" + dataSourceName + "\"");

                //Set the selected value
                String selectedValue = getObjectValue("dataSource");//get the current selection from the edit


                //boolean values for select row option
                boolean blnSetRowParamsForRequest = selectedValue != null && selectedValue.equals(dataSourceName) ||
                        selectedValue == null && i == 0;

                //Set the array params which sign the data source web service
                if (blnSetRowParamsForRequest) {
                    strOptions.append(" selected");

                    if (wsAddress == null || wsAddress.equals("")) {
                        wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
                    }
                }

                strOptions.append(" paramsNames=\"_wsName\"");
                strOptions.append(">" + dataSourceName + "</option>");
                isRelevantDataSourceExist = true;
            }
        }

        if (!isRelevantDataSourceExist) {
            setGeneralError("edit.message.noDataSourceGroup");
            return "";
        }
        strOptions.append("</select>");


        return strOptions.toString();
    }

    /**
     * @return the list of all relevant possible datasources for current user
     */
    public List<I3DataSource> getAllDataSourcesList() {
        //Get all data sources in all the available datasources
        return AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);

    }

    /**
     * @return the datasource option
     */
    public String getAllDataSources() {

        //Get all data sources in all the available datasources
        List<I3DataSource> listDataSource = AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);

        //Start creating the options

        StringBuffer strOptions = new StringBuffer(100);

        strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");
        boolean isRelevantDataSourceExist = false;//represnt if one relevant datasource was selected or the user

        //Check if the selected datasource exists
        //This will be used so as to get the checked parameter
        int i = 0;
        String selectedValue;

        if (!isDataSourceFound(getObjectValue("dataSource"), listDataSource)) {
            selectedValue = null;
        } else {
            selectedValue = getObjectValue("dataSource"); //get the current selection from the edit
        }
		

		for (I3DataSource datasource : listDataSource) {
	        //Get the datasource group
	        String group = null;
	        try {
	            group = datasource.getGroup();
	        } catch (Exception e) {
	        }
	
	        //Does the user has permitions to see this group
	        //if var is null no need for permission check.
	        if (group == null || group.equals("") || isUserInGroup(group)) {
	            strOptions.append("<option");
	            String path = datasource.getPath();
	            strOptions.append(" _wsName=\"" + datasource.getWsName() + "\"");
	
	            String dataSourceName = datasource.getName();
	            strOptions.append(" value=\"" + dataSourceName + "\"");
	
	
	
	            //boolean values for select row option
	            boolean blnSetRowParamsForRequest = selectedValue != null && selectedValue.equals(dataSourceName) ||
	                    selectedValue == null && i == 0;
	
	
	            if (blnSetRowParamsForRequest) {
	                strOptions.append(" selected");

	                wsAddress = path;
	                editMap.put("dataSource", new String[] {datasource.getName()});//update current edit so we add to new array - might not exist yet
	    	        updateEditParametersByDatasource(datasource);
	    	        
	                isRelevantDataSourceExist = true;//represnt if the new data source suffice the user group permitions

	            }
	
	            strOptions.append(" paramsNames=\"_wsName\"");
	
	            strOptions.append(">" + dataSourceName + "</option>");
	            i++;
	        }
		}

        if (!isRelevantDataSourceExist) {
            if (listDataSource == null || listDataSource.size() == 0) {
                setGeneralError("edit.message.noDataSource");
            } else {
                setGeneralError("edit.message.noDataSourceGroup");
            }
            
        	sdkObject = SDKManager.getSDKObject(portletName, 
                    contextName, 
                    "i3v9");//default
        	elementInit = sdkObject.getInitXML();
        	wsName = "i3v9";//default
        	try {
				wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
			} catch (AdapterNotFoundException e) {
			}
        	
            return "";
        }
        strOptions.append("</select>");


        return strOptions.toString();
    }

    /**
     * @return the renderers combo box
     */
    public String getRenderers() {
        String idObj = "_view";
        String htmlObj = "";

        BaseObject obj = (BaseObject) getObject("DecodeList", elementInit.getChild("renderers"), resWebapp, resGeneral, getObjectValue(idObj), editMap);
        if (obj != null)
            htmlObj = obj.getStrHTML();

        return htmlObj;
    }

    /**
     * @return Portlet comment
     */
    public String getComment() {
        String val = getObjectValue("_comment");
        if (val == null)
            val = "";
        return "<textarea name=\"_comment\" style=\"width:100%;height:36;padding: 5px 0px;\">" + escapeHtml(val) + "</textarea>";
    }

    /**
     * To encode plain text for output inside html
     */
    private static String escapeHtml(String text) {
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * To get all the dynamic objects
     */
    public String getDynamicObjects() {
        try {
            StringBuffer html = new StringBuffer(300);
            String htmlObjRow = null;

            // Read the definitions of the dynamic Obj.
            Element dynamicObjects = elementInit.getChild("dynamic-objects");
            if (dynamicObjects == null) {
                return "";
            }

            List objects = dynamicObjects.getChildren("dynamic-object");

            html.append("<table id=\"tblDynamicObjects\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
            for (int i = 0; i < objects.size(); i++) {
                Element xmlNode = (Element) objects.get(i);
                String id = xmlNode.getAttributeValue("id");

                try {
                    htmlObjRow = (String) hashHtmlObjects.get("html_" + id);
                } catch (Exception e) {
                    htmlObjRow = null;
                }

                if (htmlObjRow == null || htmlObjRow.equals("")) {
                    htmlObjRow = handleDynamicObject(id, xmlNode);
                    if (!errorGeneral.equals("") || !errorResponse.equals(""))
                        return "";
                }

                if (i != 0) {
                    html.append("<tr><td class=\"linesSpace\"></td></tr>");
                }

                html.append(htmlObjRow);
            }

            html.append("</table>");
            return html.toString();
        } catch (Exception e) {
            m_loggerEdit.debug(e.getMessage());

            return "";
        }
    }

    /**
     * To handle with specific dynamic object
     *
     * @param idObj            - id of the dynamic object
     * @param elementDynamicObj - xml element of the dynamic object (optional)
     */
    private String handleDynamicObject(String idObj, Element elementDynamicObj) {
        StringBuffer html = new StringBuffer(200);

        try {
            m_loggerEdit.debug("Retrieve the dynamic object " + idObj);

            if (elementDynamicObj == null) {
                elementDynamicObj = getElementDynamicObject(idObj);
            }

            String type = elementDynamicObj.getAttributeValue("type");
            
            Element e = null;
            
            Element adapterParam = elementDynamicObj.getChild("adapter-param");

            if (adapterParam != null) {
               	editMap.put("requestId", new String[]{idObj});
            	
                WSResponse res = Util.getDataFromWS(wsName, wsAddress, editMap,
                        getAdapterParamText(adapterParam));
                


                if (res == null) {
                    m_loggerEdit.warn(Util.getLoggerMessages("errorEditRequest",new Object[]{idObj} ));
                    setResponseError("edit.error.dynamicObj");
                    return "";
                } else {
                    String errorCode = res.getErrorCode();
                    if(errorCode!=null && !errorCode.equals("0")){
                    	//do nothing if no data will be returned insyead of returning error.
	                    if(type.equals("EditableList") || type.equals("ListWithValidation") || type.equals("HiddenWithRequest") ){
	                    	//do nothing
	                    }
	                    else{
	                         setResponseError(errorCode);
	                         
	                         return "";
	                    }
                    }
                    

                    e = Util.getElementFromString(res.getResponse());
                    
                    if(errorCode!=null && !errorCode.equals("0") && 
                    		(type.equals("HiddenWithRequest") || e == null)){//Did not get any response OR no data in a Hidden object

                        e = getDefaultValueResponseElement(elementDynamicObj, (e == null));
                    }
                    
                    if (!e.getName().equals("rows")) {
                        e = (Element) e.getDescendants(new ElementFilter("rowset")).next();
                         e.setName("rows");							
                     }

                    elementDynamicObj.setContent((Element) e.clone());
                }

            }

            BaseObject obj = (BaseObject) getObject(type, elementDynamicObj, resWebapp,
                    resGeneral, getObjectValue(idObj), editMap);

            String htmlObj = obj.getStrHTML();

            html.append("<tr>");

            String caption = elementDynamicObj.getAttributeValue("caption");
            if (caption != null) {
                String valign = "center";
                if (type.equals("Textarea"))
                    valign = "top";

                html.append("<td nowrap class=\"labelPadding\"\" valign=\"" + valign + "\">"
                        + resWebapp.get(caption) + "</td>");
            } else {
                html.append("<td></td>");
            }

            html.append("<td align=\"left\" width=\"100%\">" + htmlObj
                    + "</td>");
            html.append("</tr>");

            String retVal = html.toString();

            hashHtmlObjects.put("html_" + idObj, retVal);

            String idObjInfluence = elementDynamicObj.getAttributeValue("influence");

            if (idObjInfluence != null && !idObjInfluence.equals("")) {
                handleDynamicObject(idObjInfluence, null);
            }

            return retVal;
        } catch (Exception e) {
            setGeneralError("edit.error.dynamicObj");
            m_loggerEdit.warn(Util.getLoggerMessages("errorDynamicObj", new Object[]{idObj}), e);
            return "";
        }
    }

    /**
     * To get all the attributes of the dynamic object element from
     * the selected adapter of the current data source
     *
     * @param idObj - id of the dynamic object
     * @return xml element of the dynamic object
     */
    private Element getElementDynamicObject(String idObj) {
        Element xmlNode = null;
        List objects = elementInit.getChild("dynamic-objects")
                .getChildren("dynamic-object");
        for (int i = 0; i < objects.size(); i++) {
            xmlNode = (Element) objects.get(i);
            String id = xmlNode.getAttributeValue("id");

            if (id.equals(idObj)) {
                return xmlNode;
            }
        }

        return null;
    }

    /**
     * To retrieve the value of edit parameter by its name
     *
     * @param paramName - name of the parameter
     * @return value of the parameter
     */
    public String getObjectValue(String paramName) {
        String val = null;
        try {
            val = ((String[]) editMap.get(paramName))[0];
        } catch (Exception e) {
        }

        return val;
    }

    /**
     * To get general resource
     */
    public Resource getGeneralResource() {
        return resGeneral;
    }

    /**
     * To get webapp resource
     */
    public Resource getWebappResource() {
        return resWebapp;
    }

    /**
     * To get the current general error
     */
    public String getGeneralError() {
        if (errorGeneral.equals("")) {
            return "";
        } else {
            return Util.getAnyResource(errorGeneral, resWebapp, resGeneral);
        }
    }

    /**
     * To get the current response error
     */
    public String getResponseError() {
        if (errorResponse.equals("")) {
            return "";
        } else {
            return Util.getAnyResource(errorResponse, resWebapp, resGeneral);
        }
    }

    /**
     * To set the current error according to value.
     */
    private void setGeneralError(String error) {
        if (errorGeneral == "") {
            errorGeneral = error;
        }
    }

    /**
     * To set the current response error according to value.
     */
    private void setResponseError(String error) {
        if (errorResponse == "") {
            errorResponse = error;
        }
    }


    /**
     * To retrieve if a current user is a member in a current group.
     */
    private boolean isUserInGroup(String groupName) {
        UserGroupModel group;

        for (int iGroup = 0; iGroup < lstUserGroups.size(); iGroup++) {
            group = (UserGroupModel) lstUserGroups.get(iGroup);

            if (group.getName().equals(groupName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * To create the Adapter Param in the correct format
     */
    private String getAdapterParamText(Element elem) {
        if (elem == null) {
            return "";
        }

        String strText = elem.getText();

        if (strText == null) {
            return "";
        } else {
            return strText;
        }
    }

    /**
     * To create new instance of a dinamic object class.
     */
    private static Object getObject(String strClassName, Element xmlElement,
                                    Resource resWebapp, Resource res, String value, HashMap hashParam) {
        try {
            Class classObject;

            if (strClassName.equals("EditableList") || strClassName.equals("HiddenInstanceFilter"))
                classObject = Class.forName("bv.precise.portal.edit." + strClassName);
            else
                classObject = Class.forName("com.sydalia.portal.edit.dynamicObjects."
                        + strClassName);

            Class[] arrParamClasses = {Element.class, Resource.class,
                    Resource.class, String.class, HashMap.class};

            Constructor constructor = classObject.getDeclaredConstructor(arrParamClasses);

            Object[] arguments = {xmlElement, resWebapp, res, value,
                    hashParam};

            return constructor.newInstance(arguments);
        } catch (Exception e) {
        	m_loggerEdit.debug(e.getMessage());
            return null;
        }
    }

    
    /**
     * To retrieve if a current datasource found in the user permissions for the given datasource
     */
    
    private boolean isDataSourceFound(String selectedDatasourceName, List<I3DataSource> listDataSource){
    	boolean dataSourceFound = false;
        for (I3DataSource datasource : listDataSource) {
            //Get the datasource group
            String group = null;
            try {
                group = datasource.getGroup();
            } catch (Exception e) {
            }

            //Does the user has permitions to see this group
            //if var is null no need for permission check.
            if (group == null || group.equals("") || isUserInGroup(group)) {

	            String dataSourceName = datasource.getName();
	
	            if(selectedDatasourceName != null && selectedDatasourceName.equals(dataSourceName)){
	            	dataSourceFound = true; 
	            }
            }
        }
        return dataSourceFound;
    
    }
    
    /**
     * To create new element for the response if adapter web service return error
     */

    private Element getDefaultValueResponseElement(
            Element elementDynamicObj, boolean isEmpty) {
        Element response = new Element("rowsets");
        Element rowset = new Element("rowset");
        Element row = new Element("row");

        String adapterParamDef = elementDynamicObj
                .getAttributeValue("adapter-params-def");

        if (adapterParamDef.indexOf(",") != -1) {
            adapterParamDef = adapterParamDef.substring(0, adapterParamDef
                    .indexOf(","));
        }

        String paramColumnName = adapterParamDef.split(":")[1];

        Element field = new Element(paramColumnName);

        response.addContent(rowset);
        if (!isEmpty) {
            rowset.addContent(row);
            row.addContent(field);
        }

        return response;
    }
}
