/*
 * Builds the resource explorer's tree by parsing each contributed XML file into a ResourcePackage
 * of nested ContentItem nodes. init runs once from the private constructor when INSTANCE is
 * created, and again on getResourcePackages(true). It parses every input path, keeps the packages
 * whose productId list matches the running product, sorts them and links children to their
 * parents. getResourcePackage reads the root element, then getResourceContents recurses through
 * contents and content elements. Along the way it resolves dir, icon and href against the
 * enclosing element and attaches filters plus webapp or project data by each element's type.
 * Filters are cached on DOM nodes so that filter.ref elements can reuse filters declared on
 * ancestors.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.Action;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.ProjectData;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.ProjectStep;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.SerializableData;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.WebappData;
import com.ti.ccstudio.internal.resource.explorer.elements.Filter;
import com.ti.ccstudio.internal.resource.explorer.elements.ResourcePackage;
import com.ti.common.core.BaseTIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class ResourceInputProvider {

	private static final boolean useCache = false;

	/**
	 * Key under which getFilters stores a node's parsed Filter array with setUserData.
	 */
	private static String FILTERS_CACHE = "filters.cache";

	/**
	 * Keys matched against the key attribute of attribute elements inside a type element's
	 * attributes block.
	 */
	public static String ATTR_PROJECT_NAME = "project.name";
	public static String ATTR_DEVICE_FAMILY = "device.family";
	public static String ATTR_DEVICE_VARIANT = "device.variant";

	public static String ATTR_TXT_IMPORT = "txt.import";
	public static String ATTR_TXT_BUILD = "txt.build";
	public static String ATTR_TXT_CONFIG = "txt.config.debugger";
	public static String ATTR_TXT_LAUNCH = "txt.launch";
	
	/**
	 * Keys read only for webapp content by getWebappData.
	 */
	public static String ATTR_APP_IMAGE_PATH = "app.image.path";
	public static String ATTR_APP_INFO = "app.info";

	/**
	 * Top-level packages in display order; replaced as a whole by each init call.
	 */
	ResourcePackage[] fResourcePackages;
	/**
	 * Creating the singleton runs init during class initialization, so the plugin instance and the
	 * contribution paths must already be reachable then.
	 */
	public static ResourceInputProvider INSTANCE = new ResourceInputProvider();

	private ResourceInputProvider() {
		init();
	}

	/**
	 * Rebuilds fResourcePackages from every contribution path: shown-at-top packages first, then
	 * the rest, each group sorted by label ignoring case.
	 */
	public void init() {
		long initTime = System.currentTimeMillis();
		List<ResourcePackage> items = new LinkedList<ResourcePackage>();	
		List<ResourcePackage> topItems = new LinkedList<ResourcePackage>();

		// The .packages directory under the plugin's configuration location is created if missing.
		final IPath cachePath = BaseTIPlugin.getConfigurationLocation(
				ResourceExplorerPlugin.getDefault().getBundle()).append(
						".packages");

		final File cacheDir = cachePath.toFile();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		IPath[] paths = ResourceExplorerUtils.getContributionInputPaths();
		System.out.println("Start (cache=" + useCache + "): "
				+ (System.currentTimeMillis() - initTime));

		for (IPath path : paths) {
			long increStartTime = System.currentTimeMillis();
			// Missing files are reported on stderr and skipped without stopping the other paths.
			if (!path.toFile().exists()) {
				System.err.println(ResourceExplorerUtils.toPortablePath(path)
						+ " does not exist!");
				continue;
			}
			FileInputStream stream = null;
			try {

				ResourcePackage item = null;

				// Name stem for this path's cache files, the hex hash of the path joined to its
				// file name, e.g. "1a2b3c_index.xml".
				String hashCode = Integer.toHexString(path.hashCode()) + "_"
						+ path.lastSegment();

				final File cacheFile = cachePath
					.append(hashCode + ".cache").toFile();
				
				final File lastModifiedFile = cachePath.append(
					hashCode + ".lastmodified").toFile();
				
				boolean showAtTop = false;

				if (item == null) {
					stream = new FileInputStream(path.toFile());
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// external entities and DTDs are not resolved
					factory.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					factory.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
					factory.setFeature(
							"http://apache.org/xml/features/nonvalidating/load-external-dtd",
							false);
					factory.setExpandEntityReferences(false);
					DocumentBuilder parser = factory.newDocumentBuilder();
					Document document = parser.parse(stream);
					Element root = document.getDocumentElement();
					String rootNodeName = root.getNodeName();
					// Files whose root element is not resource.explorer are skipped; the finally
					// block still closes the stream.
					if (!"resource.explorer".equals(rootNodeName)) {
						continue;
					}
					// Relative dir and href values in the file resolve against the folder
					// containing the file.
					item = getResourcePackage(root, path.removeLastSegments(1));
					if (item == null) {
						continue;
					}
					// A missing showAtTop attribute parses as false.
					showAtTop = Boolean.parseBoolean(root
							.getAttribute("showAtTop"));
				}

				if (item != null) {
					if (showAtTop) {
						topItems.add(item);
					} else {
						items.add(item);
					}
				}
			} catch (Exception e) {
				ResourceExplorerPlugin.log(e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		Comparator<ResourcePackage> comparator = new Comparator<ResourcePackage>() {
			@Override
			public int compare(ResourcePackage o1, ResourcePackage o2) {
				return o1.getLabel().compareToIgnoreCase(o2.getLabel());
			}
		};

		Collections.sort(items, comparator);
		Collections.sort(topItems, comparator);
		// Top items go in front after both lists are sorted, e.g. top {"z"} and others {"b","A"}
		// give z, A, b.
		items.addAll(0, topItems);

		fResourcePackages = items.toArray(new ResourcePackage[] {});
		setParents(fResourcePackages);
		System.out.println("Total time (cache=" + useCache + "): "
				+ (System.currentTimeMillis() - initTime));
	}

	/**
	 * Depth first: descendants are linked before each level's children get their parent set to the
	 * current item.
	 */
	private void setParents(BaseItem[] items) {
		for (BaseItem item : items) {
			BaseItem[] children = item.getChildren();
			setParents(children);
			for (BaseItem child : children) {
				child.setParent(item);
			}
		}
	}

	/**
	 * With update false the array from the last init is returned as is.
	 */
	public ResourcePackage[] getResourcePackages(boolean update) {		
		if (update)
			init();
		return fResourcePackages;
	}

	/**
	 * Whitespace-only counts as empty; callers pass DOM getAttribute results, which are empty
	 * strings for absent attributes.
	 */
	private boolean isEmptyString(String string) {
		if (string.trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * Splits productId on ';' or ',', trims each id and maps one legacy id to its replacement,
	 * e.g. "a; b,c" gives [a, b, c].
	 */
	private List<String> getProductIds(Element element) {
		List<String> ids = new ArrayList<String>();
		String id = element.getAttribute("productId");
		StringTokenizer st = new StringTokenizer(id, ";,");
		while (st.hasMoreTokens()) {
			String productId = st.nextToken().trim();
			if ("com.ti.resource.explorer.rcp.product"
					.equalsIgnoreCase(productId))
				productId = "com.ti.base.rcp.product";
			ids.add(productId);
		}
		return ids;
	}

	private String getLabel(org.w3c.dom.Element element) {
		return element.getAttribute("name");
	}

	private String getDesc(org.w3c.dom.Element element) {
		return element.getAttribute("desc");
	}

	private String getDir(org.w3c.dom.Element element) {
		return ResourceExplorerUtils.normalizePath(element.getAttribute("dir"));
	}

	private String getHref(org.w3c.dom.Element element) {
		return ResourceExplorerUtils
				.normalizePath(element.getAttribute("href"));
	}

	private String getIconPath(org.w3c.dom.Element element) {
		return ResourceExplorerUtils
				.normalizePath(element.getAttribute("icon"));
	}

	/**
	 * Reads the action from the type node under the content node;
	 * defaults to weblink.
	 */
	private Action getContentType(Node contentNode) {

		NodeList nodes = contentNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("type".equals(node.getNodeName())) {
					String type = node.getTextContent().trim();
					try {
						// The type text must match an Action constant name exactly after trimming;
						// on failure the next type element is tried.
						return Action.valueOf(type);
					} catch (Exception e) {
					} // in case the name is misspelled, the exception will be
						// caught.
				}
			}
		}
		return Action.weblink;
	}

	private String getCustomPageType(Element element) {

		return ResourceExplorerUtils.normalizePath(element
				.getAttribute("customPageType"));
	}

	private boolean getHiddenWhenHrefNotExist(Element element) {

		// Boolean.valueOf yields true only for "true" ignoring case, so an absent attribute means
		// false.
		return Boolean
				.valueOf(ResourceExplorerUtils.normalizePath(element
						.getAttribute("hiddenWhenHrefNotExist")));
	}

	/**
	 * Reads the first attributes block that names both a device family and a project name and
	 * marks the data for creation. Text entries for the project steps are collected from each
	 * block scanned, even blocks that fail that test.
	 */
	private ProjectData getCreateProjectData(Element typeNode) {

		ProjectData data = new ProjectData();

		// For device and project name the key/value structure is used
		NodeList nodes = typeNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("attributes".equals(node.getNodeName())) {
					NodeList nodes2 = node.getChildNodes();
					String deviceFamily = "";
					String deviceVariant = "";
					String projectName = "";

					for (int j = 0; j < nodes2.getLength(); j++) {
						org.w3c.dom.Node node2 = nodes2.item(j);
						if (node2.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
							if ("attribute".equals(node2.getNodeName())) {

								Element attributeNode = (Element)node2;
								String key = attributeNode.getAttribute("key");
								String value = attributeNode.getAttribute("value");

								if (ATTR_PROJECT_NAME.equals(key)) {
									projectName = value;
								} else if (ATTR_DEVICE_FAMILY.equals(key)) {
									deviceFamily = value;
								} else if (ATTR_DEVICE_VARIANT.equals(key)) {
									deviceVariant = value;
								} else if (ATTR_TXT_IMPORT.equals(key)) {
									data.fTextInfo.put(ProjectStep.eImport, value);
								} else if (ATTR_TXT_BUILD.equals(key)) {
									data.fTextInfo.put(ProjectStep.eBuild, value);	
								} else if (ATTR_TXT_CONFIG.equals(key)) {
									data.fTextInfo.put(ProjectStep.eConfigDebugger, value);	
								} else if (ATTR_TXT_LAUNCH.equals(key)) {
									data.fTextInfo.put(ProjectStep.eLaunch, value);	
								}
							}
						}
					}

					if (!isEmptyString(deviceFamily) && !isEmptyString(projectName)) {
						data.fCreate = true;
						data.fDeviceFamily = deviceFamily;
						// An empty variant is stored as a single space here, while
						// getCreateProjectFromSpecData stores null.
						data.fDeviceVariant = (deviceVariant.length() == 0) ? " "
								: deviceVariant;
						data.fProjectName = projectName;
						return data;
					}
				}
			}
		}

		// Without a qualifying block fCreate keeps the default of a new ProjectData.
		return data;
	}

	/**
	 * Like getCreateProjectData but needs only a project name; device family is not read and
	 * fCreateFromSpec is set instead of fCreate.
	 */
	private ProjectData getCreateProjectFromSpecData(Element typeNode) {

		ProjectData data = new ProjectData();

		// For device and project name the key/value structure is used
		NodeList nodes = typeNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("attributes".equals(node.getNodeName())) {
					NodeList nodes2 = node.getChildNodes();
					String deviceVariant = "";
					String projectName = "";

					for (int j = 0; j < nodes2.getLength(); j++) {
						org.w3c.dom.Node node2 = nodes2.item(j);
						if (node2.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

							if ("attribute".equals(node2.getNodeName())) {

								Element attributeNode = (Element)node2;
								String key = attributeNode.getAttribute("key");
								String value = attributeNode.getAttribute("value");

								if (ATTR_PROJECT_NAME.equals(key)) {
									projectName = value;
								} else if (ATTR_DEVICE_VARIANT.equals(key)) {
									deviceVariant = value;
								} else if (ATTR_TXT_IMPORT.equals(key)) {
									data.fTextInfo.put(ProjectStep.eImport, value);
								} else if (ATTR_TXT_BUILD.equals(key)) {
									data.fTextInfo.put(ProjectStep.eBuild, value);	
								} else if (ATTR_TXT_CONFIG.equals(key)) {
									data.fTextInfo.put(ProjectStep.eConfigDebugger, value);	
								} else if (ATTR_TXT_LAUNCH.equals(key)) {
									data.fTextInfo.put(ProjectStep.eLaunch, value);	
								}
							}
						}
					}

					if (!isEmptyString(projectName)) {
						data.fCreateFromSpec = true;
						data.fDeviceVariant = (deviceVariant.length() == 0) ? null
								: deviceVariant;
						data.fProjectName = projectName;
						return data;
					}
				}
			}
		}

		return data;
	}

	/**
	 * Import projects carry only step texts; every attributes block under the type element adds to
	 * the same map, later keys overwriting earlier ones.
	 */
	private ProjectData getImportProjectData(Element typeNode) {

		ProjectData data = new ProjectData();

		// For device and project name the key/value structure is used
		NodeList nodes = typeNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("attributes".equals(node.getNodeName())) {
					NodeList nodes2 = node.getChildNodes();
					for (int j = 0; j < nodes2.getLength(); j++) {
						org.w3c.dom.Node node2 = nodes2.item(j);
						if (node2.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

							if ("attribute".equals(node2.getNodeName())) {

								Element attributeNode = (Element)node2;
								String key = attributeNode.getAttribute("key");
								String value = attributeNode.getAttribute("value");
								if (ATTR_TXT_IMPORT.equals(key)) {
									data.fTextInfo.put(ProjectStep.eImport, value);
								} else if (ATTR_TXT_BUILD.equals(key)) {
									data.fTextInfo.put(ProjectStep.eBuild, value);	
								} else if (ATTR_TXT_CONFIG.equals(key)) {
									data.fTextInfo.put(ProjectStep.eConfigDebugger, value);	
								} else if (ATTR_TXT_LAUNCH.equals(key)) {
									data.fTextInfo.put(ProjectStep.eLaunch, value);	
								}
							}
						}
					}

				}
			}
		}

		return data;
	}

	/**
	 * Returns an empty WebappData unless the content type is webapp; parentDir is the item's
	 * resolved href, not its dir.
	 */
	private WebappData getWebappData(Element contentNode, IPath parentDir) {

		WebappData data = new WebappData();

		String appImagePath = null;
		String appInfo = null;
		Action action = getContentType(contentNode);
		if(action.equals(Action.webapp)){
			// For app image and app info the key/value structure is used
			NodeList nodes = contentNode.getChildNodes();
			for (int index = 0; index < nodes.getLength(); index++) {
				org.w3c.dom.Node node = nodes.item(index);
				if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if ("type".equals(node.getNodeName())) {
						NodeList nodes1 = node.getChildNodes();
						for (int i = 0; i < nodes1.getLength(); i++) {
							org.w3c.dom.Node node1 = nodes1.item(i);
							if (node1.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
								if ("attributes".equals(node1.getNodeName())) {
									NodeList nodes2 = node1.getChildNodes();

									for (int j = 0; j < nodes2.getLength(); j++) {
										org.w3c.dom.Node node2 = nodes2.item(j);
										if (node2.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

											if ("attribute".equals(node2.getNodeName())) {

												Element attributeNode = (Element)node2;
												String key = attributeNode.getAttribute("key");
												String value = attributeNode.getAttribute("value");

												if (ATTR_APP_IMAGE_PATH.equals(key)) {
													appImagePath = value;
													data.appImagePath = parentDir.append(appImagePath).toPortableString();
													if(data.appImagePath != null && !ResourceExplorerUtils.isRemoteProtocol(data.appImagePath) && !data.appImagePath.startsWith("file://")) {
														data.appImagePath = "file://" + data.appImagePath;
													}
												} else if (ATTR_APP_INFO.equals(key)) {
													appInfo = value;
													data.appInfo = appInfo;
												}
											}
										}
									}

								}
							}
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns null for any action other than the three project kinds; otherwise it delegates to
	 * the reader for that kind, using the first type element.
	 */
	private ProjectData getProjectData(Element contentNode) {

		ProjectData data = null;

		Action action = getContentType(contentNode);
		if (!(action.equals(Action.projectCreate)
				|| action.equals(Action.projectSpec) || action
				.equals(Action.project))) {
			return data;
		}

		NodeList nodes = contentNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("type".equals(node.getNodeName())) {

					if (action.equals(Action.projectCreate)) {
						data = getCreateProjectData((Element)node);
						break;
					}

					if (action.equals(Action.projectSpec)) {
						data = getCreateProjectFromSpecData((Element)node);
						break;
					}

					if (action.equals(Action.project)) {
						data = getImportProjectData((Element)node);
						break;
					}

				}
			}
		}

		return data;
	}

	/**
	 * Walks up from parentNode through its ancestors and returns the first filter whose id equals
	 * refId, or null once the document's parent is passed.
	 */
	private Filter getParentFilterNode(Node parentNode, String refId) {

		Filter filter;
		if (parentNode != null) {

			Filter[] filters = getFilters(parentNode);
			for (Filter rootFilter : filters) {
				filter = rootFilter;
				if (filter.getId().equals(refId)) {
					return filter;
				}
			}
			return getParentFilterNode(parentNode.getParentNode(), refId);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Filter[] getFilters(org.w3c.dom.Node parentNode) {

		// The cached array is returned on repeat calls, so ancestor lookups made for several
		// filter.ref elements reuse one Filter set per node.
		Filter[] cache = (Filter[])parentNode.getUserData(FILTERS_CACHE);
		if (cache != null) {
			return cache;
		}

		List<Filter> filters = new ArrayList<Filter>();

		NodeList nodes = parentNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if ("filter".equals(node.getNodeName())
						|| "filter.ref".equals(node.getNodeName())) {

					Element filterNode = (Element)node;
					String id = filterNode.getAttribute("id");
					if (isEmptyString(id)) {
						// Filters without an id get the current time in hex as their id.
						id = Long.toHexString(System.currentTimeMillis());
					}

					Filter filter = null;
					String ref = filterNode.getAttribute("ref.id");
					if (!isEmptyString(ref)) {
						// The search starts at the parent of the element that holds the reference,
						// so only filters declared on ancestors can match; an unresolved reference
						// adds nothing.
						filter = getParentFilterNode(parentNode.getParentNode(), ref);
					} else {
						filter = new Filter(id);

						// DEVICES
						filter.SetDevices(getFilterSubElements(filterNode, "devices", "device"));

						// TOPICS
						filter.setTopics(getFilterSubElements(filterNode, "topics", "topic"));

						// TAGS
						filter.setSearchTags(getFilterSubElements(filterNode, "search.tags", "tag"));
					}

					if (filter != null) {
						filters.add(filter);
					}
				}
			}
		}

		Filter[] result = filters.toArray(new Filter[] {});
		parentNode.setUserData(FILTERS_CACHE, result, null);

		return result;
	}

	/**
	 * Collects the non-blank text of each elementName child inside every elementsName group, e.g.
	 * devices/device entries.
	 */
	private String[] getFilterSubElements(Element filterNode, String elementsName, String elementName) {

		List<String> filterElements = new ArrayList<String>();

		NodeList nodes = filterNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if (elementsName.equals(node.getNodeName())) {
					Element elementsNode = (Element)node;
					NodeList nodes2 = elementsNode.getChildNodes();
					for (int j = 0; j < nodes2.getLength(); j++) {
						org.w3c.dom.Node node2 = nodes2.item(j);
						if (node2.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
							if (elementName.equals(node2.getNodeName())) {
								String filterElement = node2.getTextContent();
								if (!isEmptyString(filterElement)) {
									filterElements.add(filterElement);
								}
							}
						}
					}
				}
			}
		}

		return filterElements.toArray(new String[] {});
	}

	/**
	 * Builds the ContentItem children of resourceNode, recursing into each kept element with its
	 * own href and dir as the new parents.
	 */
	private ContentItem[] getResourceContents(boolean nonCCSProjectPage,
			boolean runningRcp, Element resourceNode, String parentHref,
			IPath parentDir) {

		List<ContentItem> contents = new ArrayList<ContentItem>();

		NodeList nodes = resourceNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				Element element = (Element)node;
				String label = getLabel(element);
				// Elements without a name, and elements other than contents or content, produce no
				// item.
				if (isEmptyString(label)) {
					continue;
				}

				String desc = getDesc(element);
				if (isEmptyString(desc)) {
					desc = label;
				}

				// An empty dir inherits parentDir, a relative one is appended to it, and an
				// absolute one is used as is.
				IPath dir = new Path(getDir(element));
				if (dir.isEmpty()) {
					dir = parentDir;
				} else if (!dir.isAbsolute()) {
					dir = parentDir.append(dir);
				}

				// deal with icon
				String iconStr = getIconPath(element);
				IPath iconPath = new Path(iconStr);
				if (!iconPath.isEmpty()) {
					if (iconStr.startsWith("plugin://")) {
						try {
							iconStr = iconStr.replaceFirst("plugin://", "");
							Bundle bundle = ResourceExplorerPlugin.getDefault()
									.getBundle();
							URL entry = bundle.getEntry(iconStr);
							entry = FileLocator.toFileURL(entry);
							iconPath = new Path(entry.getFile());
						} catch (Exception e) {
						}
					}
					if (!iconPath.isAbsolute()
							&& !ResourceExplorerUtils.isRemoteProtocol(iconStr)) {
						iconPath = dir.append(iconPath);
					}
				}

				String hrefStr = getHref(element);
				IPath href = new Path(hrefStr);
				if (!href.isEmpty()) {
					if (!href.isAbsolute()
							&& !ResourceExplorerUtils.isRemoteProtocol(hrefStr)) {
						href = dir.append(href);
					}
				} else if (parentHref.startsWith("file://")) {
					parentHref = parentHref.replaceFirst("file://", "");
					
					href = new Path(parentHref);
				} else {
					href = new Path(parentHref);
				}

				boolean createPage = false;
				Action action = Action.none;
				SerializableData actionData = new SerializableData();
				Filter[] filters = getFilters(element);

				String elementName = element.getNodeName();
				if ("contents".equals(elementName)) {
					String customPageType = getCustomPageType(element);
					if (customPageType.length() > 0) {
						// No fallback here, so an unknown customPageType throws out of
						// getResourcePackage, and init logs it and drops that whole file.
						action = Action.valueOf(customPageType);
						switch (action) {
						case webupdate:
							createPage = true;
							break;
						case genericNote:
							createPage = true;
							break;
						}
					}
				} else if ("content".equals(elementName)) {

					// Only the listed actions open a page; the other actions leave createPage
					// false.
					action = getContentType(node);
					boolean breakLoop = false;
					switch (action) {
					case webfile:
						createPage = true;
						break;
					case webapp:
						// href is passed as the base so the app image resolves next to the item's
						// target.
						actionData = getWebappData(element, href);
						createPage = true;
						break;
					case project:
					case projectSpec:
					case projectCreate:
						// Project items also get a filter tagged "Example Projects", stamped with
						// the current time as its id.
						actionData = getProjectData(element);
						// No project data means the element and its subtree are skipped.
						if (actionData == null) {
							breakLoop = true;
							break;
						}
						Filter filter = new Filter(
								String.valueOf(System.currentTimeMillis()));
						filter.setSearchTags(new String[] { "Example Projects" });
						List<Filter> list = new ArrayList<Filter>(
								Arrays.asList(filters));
						if (list.add(filter)) {
							filters = list.toArray(new Filter[] {});
						}
						createPage = true;
						break;
					case executable:
						createPage = true;
						break;
					}
					if(breakLoop) {
						continue;
					}
				} else {
					continue;
				}

				boolean hiddenWhenHrefNotExist = getHiddenWhenHrefNotExist(element);
				// Only local hrefs are checked on disk; a remote href with this flag set stays
				// hidden.
				if (hiddenWhenHrefNotExist) {
					String hrefPath = ResourceExplorerUtils
							.toPortablePath(href);
					if (!ResourceExplorerUtils.isRemoteProtocol(hrefPath)) {
						hiddenWhenHrefNotExist = !href
								.toFile().exists();
					}
				}

				if (!hiddenWhenHrefNotExist) {
					ContentItem[] children = new ContentItem[0];

					children = getResourceContents(nonCCSProjectPage,
							runningRcp, element, ResourceExplorerUtils
									.toPortablePath(href), dir);

					// Page items keep the raw portable href, while other items pass it through
					// processURL.
					ContentItem newItem = new ContentItem(label, desc, iconPath
							.toPortableString(), createPage ? ResourceExplorerUtils
							.toPortablePath(href) : ResourceExplorerUtils
							.processURL(ResourceExplorerUtils
									.toPortablePath(href)), children, action,
							actionData, filters, createPage);
					newItem.setUseNonCCSProjectPage(nonCCSProjectPage);
					newItem.setRcpPage(runningRcp);
					// Root dir is the enclosing element's dir, not this item's own dir.
					newItem.setRootDir(parentDir);

					contents.add(newItem);
				}
			}
		}

		return contents.toArray(new ContentItem[] {});
	}

	/**
	 * Returns null when the running product is not in the package's productId list or the root has
	 * no name; otherwise builds the package and its whole content tree.
	 */
	private ResourcePackage getResourcePackage(org.w3c.dom.Element resourceNode, IPath parentDir) {

		String runtimeProductId = Platform.getProduct().getId();
		List<String> productIds = getProductIds(resourceNode);
		// Without a productId the package is offered only to the fixed default product.
		if (productIds.size() == 0) {
			productIds.add("com.ti.ccstudio.branding.product");
		}
		if (!productIds.contains(runtimeProductId)) {
			return null;
		}

		// Every product other than that default product gets the non-CCS project page on all items
		// of this package.
		boolean nonCCSProjectPage = !"com.ti.ccstudio.branding.product"
				.equals(runtimeProductId);

		String label = getLabel(resourceNode);
		if (isEmptyString(label)) {
			return null;
		}

		String desc = getDesc(resourceNode);
		if (isEmptyString(desc)) {
			desc = label;
		}

		IPath dir = new Path(getDir(resourceNode));
		if (dir.isEmpty()) {
			dir = parentDir;
		} else if (!dir.isAbsolute()) {
			dir = parentDir.append(dir);
		}

		String hrefStr = getHref(resourceNode);
		IPath href = new Path(hrefStr);
		if (!href.isEmpty()) {
			if (!href.isAbsolute()
					&& !ResourceExplorerUtils.isRemoteProtocol(hrefStr)) {
				href = dir.append(href);
			}
		}

		Filter[] filters = getFilters(resourceNode);

		ResourcePackage item = new ResourcePackage(label, desc,
				ResourceExplorerUtils.processURL(ResourceExplorerUtils
						.toPortablePath(href)), filters);

		// Children inherit the package's href after processURL, plus its resolved dir.
		ContentItem[] contents = getResourceContents(nonCCSProjectPage,
				ResourceExplorerUtils.isStandAloneMode(), resourceNode,
				item.getHref(), dir);
		item.setChildren(contents);

		return item;
	}

}
