package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IServerFileOperations;
import com.ti.gui.composer.webserver.adapter.internal.IStartupInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

@SuppressWarnings("restriction")
public class GuiComposerWebServer {

	/**
	 * Created lazily by getInstance.
	 */
	private static GuiComposerWebServer instance = null;
	private Apps apps = new Apps();
	private Libs libs = new Libs();
	private IStartupInfo startupInfo;
	private IServerFileOperations serverFileOperations;
	/**
	 * Shared by every instance and read by MyHandlerCollection. It is seeded with the loopback
	 * names and the lines of the .accessible file, then grown by prompter answers.
	 */
	private static Set<String> accessibleIPs = new HashSet<String>();
	private static String ACCESSIBLE_FILENAME = ".accessible";
	private static String NEW_LINE = System.getProperty("line.separator");
	private static String DOWNLOAD_AREA = "download_area";
	/**
	 * Matched by exact string equality in isAddressLocalHost, so only these exact spellings count
	 * as local.
	 */
	private static String[] LOCAL_HOST_IP = { "localhost", "127.0.0.1", "0:0:0:0:0:0:0:0", "0:0:0:0:0:0:0:1" };

	private static class AppInfo {
		private WebAppInfo appInfo;
		private MyAppResourceHandler resourceHandler;
		
		private AppInfo(WebAppInfo appInfo) {
			this.appInfo = appInfo;
			this.resourceHandler = new MyAppResourceHandler();
			resourceHandler.setResourceBase(appInfo.getWebAppDirectory());			
		}
		
		/**
		 * Strips the app's context path and looks the rest up under the app directory; if nothing
		 * exists there, fn is asked with the stripped URI. For example, a context path "app" and a
		 * URI "app/x.js" leave "/x.js". Returns null for any URI outside the context.
		 */
		public Resource getResource(String uri, Apps apps, IResourceFinder fn) throws MalformedURLException {
			if(!uri.startsWith(appInfo.getContextPath())) {
				return null;
			}
			String newUri = uri.substring(appInfo.getContextPath().length());
			Resource result = resourceHandler.getResource(newUri);
			if(result == null || !result.exists()) {
				result = fn != null?fn.getResource(newUri, null):null;
			}
			return result;
		}
		
	}	
	/**
	 * Resolves URIs against the registered apps after removing "/<topContext>/". Resource mappers
	 * may first register an app or rewrite the URI.
	 */
	public class Apps implements IResourceFinder {
		private Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
		/**
		 * Null until the first mapper is added. Mappers are consulted in insertion order, and only
		 * the first non-null mapping is applied.
		 */
		ArrayList<IResourceMapper> mappers = null;

		@Override
		public synchronized Resource getResource(String uri, IResourceFinder fn) {
			// startupInfo is assigned only in start, so lookups need start to have run. For
			// example, with top context "gc", "/gc/app/x.js" becomes "app/x.js".
			String prefix = "/" + startupInfo.getTopContext() + "/"; 
			if(!uri.startsWith(prefix)) {
				return null;
			}
			uri = uri.substring(prefix.length());
			if(mappers != null) {
				for(IResourceMapper mapper: mappers) {
					ResourceMapInfo resourceMapInfo = mapper.getResourceMapInfo(uri);
					if(resourceMapInfo != null) {
						if(resourceMapInfo.getWebAppInfo() != null) {
							// A mapper can register its app on demand; add ignores a context path
							// that is already present.
							this.add(resourceMapInfo.getWebAppInfo());
						}
						if(resourceMapInfo.getURI() != null) {
							uri = resourceMapInfo.getURI();
						}
						break;
					}
				}
			}
			// Apps are tried in HashMap order, which is unspecified, so when two context paths
			// both prefix the URI either may answer. A MalformedURLException from one app just
			// moves on to the next.
			Collection<AppInfo> appsCol = apps.values();
			for(Iterator<AppInfo> ai = appsCol.iterator(); ai.hasNext();) {
				AppInfo info = ai.next();
				Resource res = null;
				try {
					res = info.getResource(uri, this, fn);
					if(res != null){
						return res;
					}
				}
				catch(MalformedURLException e) {
				}
						
			}
			return null;
		}
		
		/**
		 * The first registration for a context path wins; later adds with the same path are
		 * ignored until remove.
		 */
		private synchronized void add(WebAppInfo appInfo) {
			if(apps.containsKey(appInfo.getContextPath())) {
				return;
			}
			AppInfo info = new AppInfo(appInfo);
			apps.put(appInfo.getContextPath(), info);
		}
		
		private synchronized void remove(String contextApp) {
			apps.remove(contextApp);
		}
		
		/**
		 * A mapper already present by equals is not added again.
		 */
		private synchronized void addResourceMapper(IResourceMapper resourceMapper) {
			if(mappers == null) {
				mappers = new ArrayList<IResourceMapper>(2);
				mappers.add(resourceMapper);				
			}
			else if(!mappers.contains(resourceMapper)){
				mappers.add(resourceMapper);
			}
		}
		
		private synchronized void removeResourceMapper(IResourceMapper resourceMapper) {
			if(mappers != null) {
				mappers.remove(resourceMapper);
			}
		}
	};	
	private static class LibInfo {
		private WebLibInfo webLibInfo;
		private MyLibResourceHandler resourceHandler;

		
		private LibInfo(WebLibInfo webLibInfo) {
			this.webLibInfo = webLibInfo;
			this.resourceHandler = new MyLibResourceHandler();
			resourceHandler.setResourceBase(webLibInfo.getWebLibDirectory());			
		}
	};
	private static class Libs implements IResourceFinder {
		
		private Map<String, LibInfo> libs = new HashMap<String, LibInfo>();
		
		private synchronized void add(WebLibInfo libInfo) {
			if(libs.containsKey(libInfo.getPluginName())) {
				return;
			}
			LibInfo info = new LibInfo(libInfo);
			libs.put(libInfo.getPluginName(), info);
		}

		private synchronized void remove(WebLibInfo libInfo) {
			libs.remove(libInfo.getPluginName());
		}

		
		@Override
		public synchronized Resource getResource(String uri, IResourceFinder fn) throws MalformedURLException {
			Resource res = null;
			// Compressed variants are never served from libraries, and returning here also skips
			// the fallback finder.
			if(uri.endsWith(".gz")) {
				return null;
			}
			Path path = new Path(uri);
			Collection<LibInfo> s = libs.values();
			// A library resource is addressed as .../lib/<pluginName>/<relative path>
			for(int j = 0; j < path.segmentCount() - 1; j++) {
				if(path.segment(j).equals("lib")) {
					for(Iterator<LibInfo> si = s.iterator(); si.hasNext();) {
						res = null;
						LibInfo li = si.next();
						if(li.webLibInfo.getPluginName().equals(path.segment(j + 1))) {
							try {
								String relativePath = "/" + path.removeFirstSegments(j + 2).toString();
								res = li.resourceHandler.getResource(relativePath);
								if(res != null && res.exists()) {
									return res;
								}
							}
							catch(MalformedURLException e) {
							}
						}
					}					
				}
			}
			// Callers in this class pass null, so a miss here ends the chain with null.
			return fn == null?null:fn.getResource(uri, null);
		}
	}
	
	private static class MyLibResourceHandler extends ResourceHandler {

		@Override
		public Resource getResource(String path) throws MalformedURLException {
			return super.getResource(path);
		}
	}
	
	private static class MyAppResourceHandler extends ResourceHandler {
		
		@Override
		public Resource getResource(String path) throws MalformedURLException {
			return super.getResource(path);
		}
}
	
	public class MyServlet extends DefaultServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * This method serves HTTP GET requests. If request is for file upload that handled here, all other cases are forwarded to super's doGet.
		 * 
		 * @param request The request.
		 * @param response The response.
		 */
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// Only multipart requests are inspected, and only the part named userfile1; getPart
			// relies on the multipart config set on the holder in start.
			Part part = request.getContentType() != null && request.getContentType().startsWith("multipart/form-data") ? request.getPart("userfile1") : null;
			if(part != null) {
				String fileName = getFileNameFromMultipartHeader(part.getHeader("content-disposition"));
				InputStream inputStream = part.getInputStream();
				String name = null;
				PrintWriter outp = response.getWriter();
				// If the stream, writer or file operations are missing, the request falls through
				// to normal file serving.
				if(inputStream != null && outp != null && serverFileOperations != null) {
					String error[] = new String[1];
					// error works as an out parameter: a non-null error[0] means failure. The body
					// is then "error=<message>"; otherwise it is "name=<stored name>".
					name = serverFileOperations.uploadFile(inputStream, fileName, 0, error);
					if(error[0] == null) {
						outp.write("name="+name);
					}
					else {
						outp.write("error="+error[0]);
					}
					return;
				}
			}
			super.doGet(request, response);
		}
		
		@Override
		public Resource getResource(String pathInContext) {
			// The default servlet's own base is tried first, then registered apps, with libraries
			// as the apps' fallback.
			Resource ret = super.getResource(pathInContext);
			if(ret == null) {
				ret = apps.getResource(pathInContext, libs);
			}
			return ret;
		}
		
		/**
		 * Extracts the quoted file name from the 'content-disposition' header of a multipart upload part.
		 * Typical header line looks like
		 * Content-Disposition: form-data; name="userfile1"; filename="SomeFile.js"
		 * 
		 * @param header The 'content-disposition' header value.
		 * @return file name of uploaded file if it was parsed successfully, otherwise null.
		 */
		private String getFileNameFromMultipartHeader(String header) {
			if(header == null) {
				return null;
			}
			String paramName = "filename=";
			int i = header.indexOf(paramName);
			if(i == -1) {
				return null;
			}
			String token = header.substring(i + paramName.length());
			
			i = token.indexOf("\"");
			if(i == -1) {
				return null;
			}
			token = token.substring(i + 1);
			i = token.indexOf("\"");
			if(i == -1) {
				return null;
			}
			token = token.substring(0, i);
			
			// Only the text after the last slash or backslash is kept, so a quoted value
			// C:\dir\a.js yields a.js.
			int sep = Math.max(token.lastIndexOf('/'), token.lastIndexOf('\\'));
			if(sep != -1) {
				token = token.substring(sep + 1);
			}
			
			// Empty names and the dot entries are rejected, so the result is always a bare file
			// name or null.
			if(token.length() <= 0 || token.equals(".") || token.equals("..")) {
				return null;
			}
			return token;

			
		}
	};
	
	/**
	 * A context with session and security support; its overrides only delegate to the superclass.
	 */
	private static class MyServletHandler extends ServletContextHandler {
		
		/**
		 * Constructor of MyServletHandler.
		 * From the constructor we call super's constructor with SESSIONS and SECURITY options in order to create session and security support in the context
		 */
		private MyServletHandler() {
			super(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		}
		
		@Override
		public void doHandle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			super.doHandle(target, baseRequest, request, response);
		}

		@Override
		public Resource getResource(String path) throws MalformedURLException {
			return super.getResource(path);
		}

	}
	
	/**
	 * Gatekeeper placed in front of all other handlers: a request reaches them only if its remote
	 * address passes the checks below.
	 */
	private static class MyHandlerCollection extends HandlerCollection {
		
		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("MyHandlerCollection.handle:(B)" + baseRequest.toString(), IDebugFilter.HTTP);
			}
			String name = baseRequest.getRemoteAddr();
			// Callers that are not loopback are dropped without a response unless the
			// allowRemoteConnections system property is set to any value. Setting
			// ignoreIPValidation then bypasses the allow list.
			if(isAddressLocalHost(name) || System.getProperty("allowRemoteConnections") != null) {
				boolean handleRequest = false;
				if(System.getProperty("ignoreIPValidation") != null) {
					handleRequest = true;
				}
				else {
					handleRequest = accessibleIPs.contains(name);
				}
				
				// Unknown addresses are put to the prompter extension. With no prompter, or any
				// answer other than allow or remember, the request is not passed on.
				if(!handleRequest) {
					IAccessiblePrompter prompter = GuiComposerWebServerPlugin.getAccessiblePrompter();
					if(prompter != null) {
						IAccessiblePrompter.Result result = prompter.prompt(name, baseRequest.getLocalPort());
						switch(result) {
							case allow:
								handleRequest = true;
								// allow lasts only while this process runs. remember also appends
								// the address to the file the constructor reads, and a write
								// failure is only printed.
								accessibleIPs.add(name);
							break;
							case remember:
								handleRequest = true;
								accessibleIPs.add(name);
								try {
									File file = getAccessibleFile();
									BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
									writer.write(name + NEW_LINE);
									writer.close();
								}
								catch(Exception e) {
									e.printStackTrace();
								}
							break;
							default:
								break;
						}
					}
				}
				if(handleRequest) {
					if(baseRequest.getRequestURI().startsWith("/gc/maqetta_preview")) {
						response.setHeader("Cache-Control", "no-cache");
					}
					// Handlers further down see the request only after the address checks above.
					super.handle(target, baseRequest, request, response);
				}
			}
			else {
				return;
			}
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("MyHandlerCollection.handle:(E)" + baseRequest.toString(), IDebugFilter.HTTP);
			}
		}
	}
	/**
	 * Needs the plugin activator already started, because getAccessibleFile reads its state
	 * location. Blank lines are skipped, and a read failure is printed, keeping whatever was added
	 * so far.
	 */
	public GuiComposerWebServer() {
		for(String s: LOCAL_HOST_IP) {
			accessibleIPs.add(s);
		}
		File file = getAccessibleFile();
		if(file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while((line = reader.readLine()) != null) {
					line = line.trim();
					if(!line.isEmpty()) {
						accessibleIPs.add(line);
					}
				}
				reader.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One address per line, in the plugin's state area.
	 */
	static File getAccessibleFile() {
		IPath location = GuiComposerWebServerPlugin.getDefault().getStateLocation();
		return location.append(ACCESSIBLE_FILENAME).toFile();
	}
	/**
	 * Registers the download area from the file operations root, then the given apps and
	 * libraries, builds the handler chain and starts Jetty on the configured port. Any Throwable
	 * ends start and is reported only through debug output when DEBUG is set.
	 */
	public void start(IStartupInfo startupInfo, ArrayList<WebAppInfo> webAppInfoList, ArrayList<WebLibInfo> webLibInfoList,IBindingRegistry webBindingRegistry){
		try {
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(0)", IDebugFilter.HTTP);
			}
			
			this.startupInfo = startupInfo;
			serverFileOperations = webBindingRegistry.getServerFileOperations(); // Get implementation of the interface that needed for a file operations on the server.

			Server server = new Server(startupInfo.getPort());
			
			MyHandlerCollection handlerList = new MyHandlerCollection();
		
			String severStoragePath = serverFileOperations.getRootFolder();
			if(severStoragePath != null) {
				addApp(new WebAppInfo(severStoragePath, DOWNLOAD_AREA));
			}
			if(webAppInfoList != null) {
				for(WebAppInfo appInfo: webAppInfoList) {
					addApp(appInfo);
				}
			}	
			if(webLibInfoList != null) {
				for(WebLibInfo libInfo: webLibInfoList) {
					addLib(libInfo);
				}
			}
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(1)", IDebugFilter.HTTP);
			}
			
			MyServletHandler cntx = new MyServletHandler();
			
			ServletHolder holder = new ServletHolder(new MyServlet());
			// Uploads are buffered in the JVM temp directory; this config is what lets MyServlet
			// call getPart.
			holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
			cntx.addServlet(holder, "/"+startupInfo.getTopContext()+"/*");
			// Set maximum time for session to be inactive.
			cntx.getSessionHandler().getSessionManager().setMaxInactiveInterval(1*60);
			
			// HandlerCollection passes each request to every handler it holds, and each context
			// acts only on its own path.
			handlerList.addHandler(cntx);
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(2)", IDebugFilter.HTTP);
			}
	
			GuiComposerWebSocketHandler handler = new GuiComposerWebSocketHandler(webBindingRegistry, this);
			
	        ContextHandler webSocketsContextHandler = new ContextHandler("/ws");       
	        // Raised to Integer.MAX_VALUE so large websocket text messages are not rejected for
	        // size.
	        handler.getWebSocketFactory().setMaxTextMessageSize(Integer.MAX_VALUE);
	        webSocketsContextHandler.setHandler(handler);
	        handlerList.addHandler(webSocketsContextHandler);

			
	        if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(3)", IDebugFilter.HTTP);
			}
			
			server.setHandler(handlerList);
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(4)", IDebugFilter.HTTP);
			}
	
			server.start();
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug("GuiComposerWebServer.start(5)", IDebugFilter.HTTP);
			}

		} catch(Throwable e) {
			if(GuiComposerWebServerPlugin.DEBUG) {
				GuiComposerWebServerPlugin.debug(e, IDebugFilter.HTTP);
			}
		}
		
	}
	
	/**
	 * Apps and libraries may be added or removed while the server runs; each map is guarded by its
	 * owner's monitor.
	 */
	public void addApp(WebAppInfo appInfo) {
		apps.add(appInfo);
	}
	
	public void addLib(WebLibInfo libInfo) {
		libs.add(libInfo);
	}
	
	public void removeApp(WebAppInfo appInfo) {
		apps.remove(appInfo.getContextPath());
	}
	
	public void removeLib(WebLibInfo libInfo) {
		libs.remove(libInfo);
	}
	
	public void addResourceMapper(IResourceMapper resourceMapper) {		
		apps.addResourceMapper(resourceMapper);
	}
	
	public void removeResourceMapper(IResourceMapper resourceMapper) {
		apps.removeResourceMapper(resourceMapper);
	}
	
	public static synchronized GuiComposerWebServer getInstance() {
		if(instance == null) {
			instance = new GuiComposerWebServer();
		}
		return instance;
	}
	
	/**
	 * Resolves the path as the servlet would, including the top context prefix and the mappers,
	 * but without the library fallback. Returns the folder holding the found file, or null if
	 * nothing is found or the resource has no file.
	 */
	public String resolveAppPath(String appPath) {
		Resource res = apps.getResource(appPath, null);
		if(res == null) {
			return null;
		}
		try {
			return res.getFile().getParentFile().toString();
		}
		catch(Throwable e) {
		}
		return null;
	}
	
	/**
	 * 
	 * @return true if passed as parameter address is 'localhost' resolved address, return 'false' otherwize.
	 */
	public static boolean isAddressLocalHost(String address) {
		for(String s: LOCAL_HOST_IP) {
			if(s.equals(address)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * fn is the next finder to ask when this one misses; null ends the chain.
	 */
	private interface IResourceFinder {
		Resource getResource(String uri, IResourceFinder fn) throws MalformedURLException;

	}

}
