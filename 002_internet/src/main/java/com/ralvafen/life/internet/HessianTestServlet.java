/*
 * Serves a test page for calling remote Hessian services: doProcess picks an action from sAction,
 * either saving or soft-deleting a stored configuration through HessianTestDao or calling a
 * service, then reloads the saved configurations and forwards to the JSP. A call parses an XML
 * packet into a nested Map with Dom2Map and getElementValue, builds a Hessian proxy for the named
 * interface and URL, invokes the named one-Map-argument method by reflection, and stores the
 * result, rendered by mapToString, as request attribute re_map. Request attributes carry inputs
 * and output back to the page.
 */
package com.ralvafen.life.internet;

import com.caucho.hessian.client.HessianProxyFactory;
import com.ralvafen.life.bean.pub.common.Forwarder;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.servlet.pub.common.RootServlet;
import com.ralvafen.pub.util.DateUtil;
import com.ralvafen.pub.util.StringUtil;
import com.tpdm.outer.test.InterneTestServlet;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class HessianTestServlet extends RootServlet {

	private static final long serialVersionUID = 1L;

	// init jsp
	private static final String INIT_PAGE = "/test/hessian_test.jsp";

	// DAO object
	private final HessianTestDao dao = new HessianTestDao();

	/**
	 * Answers the RootServlet hook with the constant -1 for every request, whatever the user or
	 * action.
	 */
	protected int needUserRight(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return -1;
	}

	/**
	 * Dispatches on sAction: null, empty or INIT runs the no-op init, confirm and delete write
	 * through the DAO, and every other value runs a service call. Whatever ran, the configuration
	 * list is read again afterwards so the page shows an insert or delete at once; an exception
	 * from any step skips the forward and is logged and rethrown.
	 */
	protected void doProcess(HttpServletRequest request,
			HttpServletResponse response, LifeUser lifeUser) throws Exception {
		try{
			// get action
		    String sAction = request.getParameter("sAction");
	
		    if (sAction == null || "".equals(sAction) || "INIT".equals(sAction)) {
	            this.init(request, response, lifeUser);
		    } else if ("confirm".equals(sAction)) {
		        confirm(request, response, lifeUser);
		    } else if ("delete".equals(sAction)) {
		    	delete(request, response, lifeUser);
		    }else {
		        this.doBiz(request, response, lifeUser);
		    }
	
		    // get the config information from database.
		    List configList = dao.getConfigList();
			request.setAttribute("configList", configList);
		    // forward to JSP page
		    Forwarder forward = new Forwarder();
		    forward.forward(request, response, this, INIT_PAGE);
		}catch (Exception e) {
			System.out.println("*****Error happend in doProcess*****");
			System.out.println(this.getExceptionMsg(e));
			throw e;
		}
	}

	/**
	 * 初始化处理，无额外操作.
	 * 
	 * @param request
	 * @param response
	 * @param lifeUser
	 * @throws ServletException
	 * @throws IOException
	 */
	private void init(HttpServletRequest request, HttpServletResponse response,
			LifeUser lifeUser) throws ServletException, IOException {
	}

	/**
	 * 将请求报文转为 Map，并调用指定的 Hessian 接口方法.
	 * 
	 * @param request
	 * @param response
	 * @param lifeUser
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doBiz(HttpServletRequest request,
			HttpServletResponse response, LifeUser lifeUser)
			throws ServletException, IOException, GenericException {
		Format fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String packet = Tools.toGB(request.getParameter("packet"));
		String hessian_url = request.getParameter("hessian_url");
		String hessian_interface = request.getParameter("hessian_interface");
		String method_name = request.getParameter("method_name");
		
		// When the packet parameter is empty, all four inputs are taken from request attributes
		// instead, replacing parameter values even if those were sent.
		if(packet == null || "".equals(packet))
		{
			packet = (String)request.getAttribute("packet");
			hessian_url = (String)request.getAttribute("hessian_url");
			hessian_interface = (String)request.getAttribute("hessian_interface");
			method_name = (String)request.getAttribute("method_name");
		}

		System.out.println("=============================================Start invoke hessian interface at " + fmt.format(new Date()));
		System.out.println("hessian_url ========Alex=======" + hessian_url);
		System.out.println("hessian_interface ========Alex=======" + hessian_interface); 
		System.out.println("method_name ========Alex=======" + method_name); 
		System.out.println("packet ========Alex=======\n" + packet); 
		
		// The inputs are written back as attributes so the forwarded JSP can show them again.
		request.setAttribute("packet", packet);
		request.setAttribute("hessian_url", hessian_url);
		request.setAttribute("hessian_interface", hessian_interface);
		request.setAttribute("method_name", method_name);
		Map dataMap = new HashMap();
		String reString = "";
		try
		{
			// Parsing refuses any DOCTYPE, so a packet carrying one fails in build and ends in the
			// catch block with its error text shown.
			SAXBuilder saxBuilder = new SAXBuilder();
			// 禁止 DOCTYPE，防止外部实体注入
			saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			StringReader stringIn = new StringReader(packet);
			Document document = saxBuilder.build(stringIn);
			dataMap = this.Dom2Map(document);
			System.out.println("Request Map ========Alex======= \n" + this.mapToString(dataMap));
			
			HessianProxyFactory factory = new HessianProxyFactory();
			Object hessianInterface = null;
			// The interface is loaded by name and proxied at the URL; the method must take exactly
			// one parameter of type Map, and its result is cast to HashMap, so a method returning
			// a List or another Map type ends in the catch block. A null packet, class name or
			// method name fails the same way.
			Class clz = Class.forName(hessian_interface);
			hessianInterface = factory.create(clz, hessian_url);
			Method method = hessianInterface.getClass().getMethod(method_name, Map.class);
			Map reMap = (HashMap) method.invoke(hessianInterface, dataMap);
			reString = mapToString(reMap);
			
		}catch(Exception e){
			reString = this.getExceptionMsg(e);
			System.out.println("occur exception ========Alex======= " + e.toString());
			e.printStackTrace(System.out);
			return;
		}finally{
			// Putting a line break after each '},' splits nested map entries onto their own lines
			// on the page.
			request.setAttribute("re_map", reString.replace("},", "},\r\n"));
			System.out.println("Return Message ========Alex======= \n "+reString);
			System.out.println("=============================================End invoke hessian interface at " + fmt.format(new Date()));
		}
	}
	
	/**
	 * Logs the inputs and lets the DAO read the same parameters itself; any DAO error propagates
	 * to doProcess, which then skips the forward.
	 */
	private void confirm(HttpServletRequest request,
			HttpServletResponse response, LifeUser lifeUser)
			throws Exception
	{
		
		Format fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String hessian_url = request.getParameter("hessian_url");
		String hessian_interface = request.getParameter("hessian_interface");
		String method_name = request.getParameter("method_name");

		System.out.println("=============================================Start insert hessian interface config at " + fmt.format(new Date()));
		System.out.println("hessian_url ========Alex=======" + hessian_url);
		System.out.println("hessian_interface ========Alex=======" + hessian_interface);
		System.out.println("method_name ========Alex=======" + method_name); 

		dao.confirmConfig(request);
		System.out.println("=============================================End insert hessian interface config  at " + fmt.format(new Date()));
		
	}
	
	/**
	 * Logs config_id and has the DAO soft-delete that row; an id matching no row surfaces as an
	 * exception.
	 */
	private void delete(HttpServletRequest request,
			HttpServletResponse response, LifeUser lifeUser)
			throws Exception
	{
		
		Format fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String config_id = request.getParameter("config_id");
		System.out.println("=============================================Start delete hessian interface config at " + fmt.format(new Date()));
		System.out.println("config_id ========Alex=======" + config_id);

		dao.deleteConfig(request);
		System.out.println("=============================================End delete hessian interface config  at " + fmt.format(new Date()));
		
	}

	/**
	 * Builds one 'key=value' line per entry in the map's iteration order, then trims the trailing
	 * ',\n': entries a=1 and b=2 give '{\na=1,\nb=2\n}', and an empty map gives '{\n\n}'. Nested
	 * maps print through their own toString, and a null map throws NullPointerException.
	 */
	private static String mapToString(Map map)
	{
		String mapStr = "{\n";
		for (Object key : map.keySet())
		{
			mapStr += key + "=" + map.get(key) + ",\n";
		}
		if(mapStr.endsWith(",\n"))
			mapStr = mapStr.substring(0, mapStr.length() - 2);
		mapStr += "\n}";
		return mapStr;
	}

	/**
	 * 将 XML 转为 指定的 Map
	 *
	 * @param doc
	 * @return
	 * @throws ParseException 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> Dom2Map(Document doc) throws ParseException
	{
		// Only the root's direct children become keys; a repeated child name overwrites the
		// earlier value, except for type List, where getElementValue appends to the list already
		// stored under that name, so two <item type="List"> children give item mapped to a list of
		// two maps. A null document gives an empty map.
		Map<String, Object> map = new HashMap<String, Object>();
		if (doc == null)
			return map;
		Element root = doc.getRootElement();
		List<Element> children = root.getChildren();
		for (Element child : children)
		{
			map.put(child.getName(), getElementValue(map,child));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object getElementValue(Map map,Element node) throws ParseException
	{
		
		// Converts one element by its type attribute, compared ignoring case; a missing or
		// unrecognised type keeps the raw text. Map and List recurse over the child elements, each
		// keyed by its name in a new map; List adds that map to the list held under the element's
		// name in the parent map passed in, creating the list on first use.
		String type= node.getAttributeValue("type");  
		String nodeText=node.getText();    
		Object o=null;  
		if("Map".equalsIgnoreCase(type)){    
			Map subMap=new HashMap();  
		    List<Element> children = node.getChildren();  
		    for (Element child : children)  
		    {  
		       subMap.put(child.getName(), getElementValue(subMap,child));  
		    }  
		    o=subMap;  
		    return o;  
		}  
		else
		if("List".equalsIgnoreCase(type)){
		   String listKey=node.getName();  
		   List subList;  
		   if(map.containsKey(listKey)){    
		      subList=(List)map.get(listKey);  
		   }else{    
			   subList=new ArrayList();  
		       map.put(listKey, subList);  
		    }    
		    Map listMap=new HashMap();  
		    List<Element> children = node.getChildren();  
		    for (Element child : children)  
		    {  
		      listMap.put(child.getName(),getElementValue(listMap,child));  
		    }  
		    ((List) subList).add(listMap);  
		    o=subList;  
		    return o;  
		}
		else
		if("Long".equalsIgnoreCase(type)){  
			// Long has no emptiness check, so empty text throws NumberFormatException, while Date,
			// Int, BigDecimal and String[] map text that StringUtil.isEmpty accepts to null.
			o=Long.valueOf(nodeText);  
		  }else  
		  if("Date".equalsIgnoreCase(type)){  
			  o=StringUtil.isEmpty(nodeText)?null:DateUtil.toDate(nodeText);  
		  }else  
		  if("Int".equalsIgnoreCase(type)){  
			  o=StringUtil.isEmpty(nodeText)?null:Integer.valueOf(nodeText);  
		  }else  
		  if("BigDecimal".equalsIgnoreCase(type)){  
			  o=StringUtil.isEmpty(nodeText)?null:new BigDecimal(nodeText);  
		  }else
		  if("String[]".equalsIgnoreCase(type)){  
			  // Splits on a literal '|', so 'a|b|c' gives three strings.
			  o=StringUtil.isEmpty(nodeText)?null: nodeText.split("\\|");  
		  }
		  else{  
			  o=nodeText;  
		  } 
		  return o;  
	}

	/**
	 * Parses an XML file from a fixed local path with InterneTestServlet.Dom2Map and prints the
	 * entry count and each top-level key and value; any exception is printed rather than thrown.
	 */
	public static void main(String[] args) {
		try {

			
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new File("D://test.xml"));

			new InterneTestServlet();
            Map dateMap=InterneTestServlet.Dom2Map(doc);
            
            System.out.println("kim.park ====>>>>size:" +dateMap.size());
	        Iterator it = dateMap.entrySet().iterator();  
	    	      
	    	     while (it.hasNext()) {  
	    	  
	    	       Map.Entry entry = (Map.Entry)it.next();  
	    	       String key =(String) entry.getKey();  
	    	       Object value = entry.getValue();  
	    	       System.out.println("kim.park ====>>>>"+key);	 	 
	    	       System.out.println("kim.park ====>>>>"+value); 
	    	 	 
	    	    }  
	 	
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	} 
	     
	}
}
