// Command file of the debug server scripting service: the console runs it once the objects
// "ds" (the debug server), "activeDS" (the session of the selected debug context) and "env"
// (the scripting environment) are defined.
