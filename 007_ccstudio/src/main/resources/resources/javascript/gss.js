// Command file of the workbench scripting service: the console runs it once the objects "gss_N"
// (one a workbench window) and "activeWB" (the active workbench window) are defined.
