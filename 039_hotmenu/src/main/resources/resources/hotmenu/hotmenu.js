// Command file of the Scripts menu service: the console runs it once the objects "hotmenu" and
// "activeHotmenu" are defined. Items are added with hotmenu.addJSFunction(path, command),
// hotmenu.addScript(path, file) and hotmenu.addGEL(path, command).
