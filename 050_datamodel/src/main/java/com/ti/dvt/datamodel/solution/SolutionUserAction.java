/*
 * Stores named lists of text expressions, saves and loads them as XML with java.beans, and runs
 * them by reflection against the active solution. Running a subroutine turns each expression into
 * a Statement. parse splits the text into target, method and argument parts. findObj resolves the
 * target to the solution, a data processor, the data model or the BuiltInActions instance, and
 * parse then picks an overload whose parameters all convert from the argument text. execute
 * invokes that method and logs any failure. Targets are looked up when a subroutine runs, so it
 * acts on whichever solution is active at that moment.
 */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.CircularBuffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.XMLSerializer;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ui.views.ViewManager;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Solution user defined actions.
 * 
 * The user registers named subroutines, each a series of expressions that
 * call methods on the solution, its data model, its processors or the
 * built-in actions. Running a subroutine executes its expressions in order.
 */

@SuppressWarnings("rawtypes")
public class SolutionUserAction implements ExceptionListener{

	// Built-in / hardcoded actions that can be called from user expression.
	public class BuiltInActions {

		/**
		 * Looked up on every call, so each action works on the solution that is active at that
		 * moment.
		 */
		private Solution getSolution() {
			return SolutionManager.getDefault().getActiveSolution();
		}

		/**
		 * Null when no solution is active.
		 */
		private DataModel getDM() {
			Solution sol = getSolution();
			if (sol == null)
				return null;
			return sol.getDataModel();
		}
		/**
		 * type must be a fully qualified class name with a usable no-argument constructor. An
		 * object that is not an IDataProcessor is discarded. When the class is not found or can't
		 * be instantiated or accessed, nothing is added.
		 */
		public void createDP(String type, String name) {
			try {
				Class klass = Class.forName(type);
				Object newObj = klass.newInstance();
				if (newObj instanceof IDataProcessor) {
					IDataProcessor newDP = (IDataProcessor) newObj;
					newDP.setName(name);
					getDM().addProcessor(newDP);
				}
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}

		/**
		 * Size and name are set before the buffer is added to the active solution's data model.
		 */
		public void createCirBuff(String name, int size) {
			CircularBuffer cbuff = new CircularBuffer();
			cbuff.setSize(size);
			cbuff.setName(name);
			this.getDM().addProcessor(cbuff);
		}

		/**
		 * An unknown name leaves the model unchanged.
		 */
		public void deleteDP(String name) {
			DataModel dm = this.getDM();
			IDataProcessor dp = dm.findProcessorByName(name);
			if (dp != null)
				dm.removeProcessor(dp, false);
		}

		/**
		 * Data flows from output outport of processor out to input inport of processor in. With no
		 * active solution, an unknown name, or an output index at or past the output count, the
		 * call returns without connecting.
		 */
		public void connectDPs(String in, int inport, String out, int outport) {
			DataModel dm = this.getDM();
			if (dm == null)
				return;
			IDataProcessor inDP = dm.findProcessorByName(in);
			IDataProcessor outDP = dm.findProcessorByName(out);
			if (inDP == null || outDP == null)
				return;
			if (outport >= outDP.getNumOutputs() || inport > inDP.getNumInputs())
				return;
			dm.connectOutput(outDP.getOutput(outport), inDP.getInput(inport));
		}

		/**
		 * Removes the connection leaving the given output of the named processor, with the same
		 * null and range guards as connectDPs.
		 */
		public void disConnectDP(String dp, int outport) {
			DataModel dm = this.getDM();
			if (dm == null)
				return;
			IDataProcessor outDP = dm.findProcessorByName(dp);
			if (outDP == null )
				return;
			if (outport >= outDP.getNumOutputs() )
				return;
			dm.disConnectOutput(outDP.getOutput(outport));
		}
		
		/**
		 * Only a processor that is an IBuffer can feed a view; anything else, or an unknown name,
		 * is ignored. The link is registered with the view model's connection manager under the
		 * processor's own name.
		 */
		public void connectView(String buffName, String viewID) {
			DataModel dm = this.getDM();
			IDataProcessor dp = dm.findProcessorByName(buffName);
			if (dp == null)
				return;
			if (!(dp instanceof IBuffer))
				return;
			this.getSolution().getViewModel().getConnectionMgr().connect(dp.getName(), viewID);
		}
		
		public void disconnectView(String buffName, String viewID) {
			DataModel dm = this.getDM();
			IDataProcessor dp = dm.findProcessorByName(buffName);
			if (dp == null)
				return;
			if (!(dp instanceof IBuffer))
				return;
			this.getSolution().getViewModel().getConnectionMgr().disconnect(dp.getName(), viewID);			
		}
		public void createView(String id, String title) {
			ViewManager.getDefault().createView(this.getSolution().getViewModel(), id, title, null);
		}

	}

	// Statements which can run on one solution dataModel member or builtin action.
	public class Statement {
		/**
		 * Reserved target names, matched ignoring case, that address the solution, its data model
		 * and the built-in actions instead of a processor.
		 */
		public static final String typeSolution = "@SOL";
		public static final String typeDataModel = "@DM";
		public static final String typeBuiltin = "@BI";
		/**
		 * obj and method are set only by a successful parse; while either is null, execute does
		 * nothing and returns null.
		 */
		private Object obj = null;
		private Method method = null;
		/**
		 * Converted argument values, in parameter order, handed to Method.invoke; reused and
		 * cleared for each overload tried.
		 */
		private ArrayList<Object> args = new ArrayList<Object>();
		private String objName;
		private String methodName;

		/**
		 * An exception thrown inside the invoked method arrives wrapped in
		 * InvocationTargetException. Like a wrong argument or an access failure, it is logged and
		 * gives a null result.
		 */
		public Object execute() {
			Object result = null;
			if (this.obj == null || this.method == null)
				return null;
			Object[] argobjs = this.args.toArray();

			boolean err = false;
			try {
				result = this.method.invoke(this.obj, argobjs);
			} catch (IllegalArgumentException e) {
				err = true;
			} catch (IllegalAccessException e) {
				err = true;
			} catch (InvocationTargetException e) {
				err = true;
			}
			if (err) {
				Logger.error("Can't execute " + objName + "." + method.getName());
			}
			return result;
		}

		private Object findObj(String name) {
			Object result = null;
			// Search the members of the active solution.
			Solution solution = SolutionManager.getDefault().getActiveSolution();
			if (solution == null)
				return null;
			if (name == null || name.equalsIgnoreCase(solution.getName()) || name.equalsIgnoreCase(Statement.typeSolution))
				return solution;

			// loop through the DataModel's DPs.
			IDataProcessor dp = solution.getDataModel().findProcessorByName(name);
			if (dp != null)
				return dp;

			if (name.equalsIgnoreCase(Statement.typeDataModel))
				return solution.getDataModel();

			if (name.equalsIgnoreCase(Statement.typeBuiltin))
				return builtinActions;

			return result;
		}

		/*
		 * parse expression like : @SOL.start(); air.start(); @DM.add("kk");
		 */
		public boolean parse(String expr) {
			// Greedy groups split on the last dot that is still followed by name(args). For
			// x.f(1.5); the dot inside the argument can't be the split point, because no ( follows
			// it, so the groups are x, f and 1.5. The text must end in ");". Target and method
			// text are not trimmed, so a space before a name becomes part of it.
			Pattern p = Pattern.compile("(.*)\\.(.*)\\((.*)\\);");
			Matcher m = p.matcher(expr);
			int gc = m.groupCount();
			if (!m.matches() || gc != 3) {
				Logger.error("Invalid user expression: " + expr);
				return false;
			}
			String sObj = m.group(1);
			String sMethod = m.group(2);
			String sArgs = m.group(3);
			// Split the arguments.
			ArrayList<String> argList = new ArrayList<String>();
			// An empty or blank argument list gives zero arguments, so air.start(); matches only a
			// no-parameter method. The split is on every comma, so a quoted string holding a comma
			// counts as two arguments.
			String[] ss = sArgs.trim().length() == 0 ? new String[0] : sArgs.split(",");
			for (int i = 0; i < ss.length; i++)
				argList.add(ss[i].trim());

			// The target is resolved now, against the solution active at parse time.
			this.obj = this.findObj(sObj);
			if (this.obj == null) {
				Logger.error("Can't find object \"" + sObj + "\" of " + expr);
				return false;
			} else
				this.objName = sObj;
			// Got object. Find all methods by that name.
			Method[] methods = this.obj.getClass().getMethods();
			ArrayList<Method> matchedMethods = new ArrayList<Method>();
			Method tempMethod = null;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(sMethod))
					matchedMethods.add(methods[i]);
			}
			if (matchedMethods.size() <= 0) {
				Logger.error("Can't find method \"" + sMethod + "\" of " + expr);
				this.obj = null;
				return false;
			} else
				this.methodName = sMethod;
			// Get the method with matched parameters.
			Method foundMethod = null;
			for (int j = 0; j < matchedMethods.size(); j++) {
				tempMethod = matchedMethods.get(j);
				Class[] parmTypes = tempMethod.getParameterTypes();
				// Emptied before each candidate so values from a rejected overload never reach the
				// next one.
				this.args.clear();
				if (parmTypes.length == argList.size()) {
					// Further check the types.
					boolean argError = false;
					for (int k = 0; k < parmTypes.length; k++) {
						// Only support a few types of arguments: boolean,
						// number, string.
						Class type = parmTypes[k];
						String sArg = argList.get(k);
						// A boolean parameter accepts only true or false, in any case.
						if ((type == boolean.class) || (type == Boolean.class)) {
							if (sArg.equalsIgnoreCase("true"))
								this.args.add(new Boolean(true));
							else if (sArg.equalsIgnoreCase("false"))
								this.args.add(new Boolean(false));
							else {
								argError = true;
								break;
							}
						} else if ((type == int.class) || (type == Integer.class)) {
							try {
								int iParm = Integer.parseInt(sArg);
								this.args.add(new Integer(iParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == long.class) || (type == Long.class)) {
							try {
								long lParm = Long.parseLong(sArg);
								this.args.add(new Long(lParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == float.class) || (type == Float.class)) {
							try {
								float fParm = Float.parseFloat(sArg);
								this.args.add(new Float(fParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == double.class) || (type == Double.class)) {
							try {
								double dParm = Double.parseDouble(sArg);
								this.args.add(new Double(dParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if (type == String.class) {
							// A string argument must be wrapped in double quotes; only the outer
							// quotes are stripped and nothing inside is unescaped, so "a"b" yields
							// a"b.
							Pattern strP = Pattern.compile("\"(.*)\"");
							Matcher strM = strP.matcher(sArg);
							if (!strM.matches() || strM.groupCount() != 1) {
								argError = true;
								break;
							} else {
								String strObj = strM.group(1);
								this.args.add(strObj);
							}
						}else if (sArg.equalsIgnoreCase("null"))
							this.args.add(null);
						else {
							// Reached for any other parameter type when the text is not null: the
							// whole parse fails at once, without trying the remaining overloads.
							// The literal null is accepted for such a type, but not for String or
							// primitive parameters, which take the branches above.
							argError = true;
							Logger.error("Don't support parameter type \"" + type.toString() + "\" of " + expr);
							this.obj = null;
							return false;
						}

					}
					// The first overload whose every argument converts wins. When two overloads of
					// the same arity both accept the text, the choice follows getMethods order.
					if (argError) {
						args.clear();
					} else if (this.args.size() == parmTypes.length) {
						foundMethod = tempMethod;
						break;
					} else
						this.args.clear();
				}
			}

			// On failure obj is cleared, so execute stays a no-op for this statement.
			if (foundMethod == null) {
				Logger.error("Couldn't find a matched method: " + expr);
				this.obj = null;
				return false;
			} else
				this.method = foundMethod;
			return true;
		}
		/*
		 * Duplicated by the method parse(String d);
		 */
		public Statement parseExpression(String expr) {
			// Builds and returns a new Statement rather than filling this one, giving null
			// wherever parse would return false; the instance it is called on is left untouched.
			Statement result = null;
			Pattern p = Pattern.compile("(.*)\\.(.*)\\((.*)\\);");
			Matcher m = p.matcher(expr);
			int gc = m.groupCount();
			if (!m.matches() || gc != 3) {
				Logger.error("Invalid user expression: " + expr);
				return result;
			}
			String sObj = m.group(1);
			String sMethod = m.group(2);
			String sArgs = m.group(3);
			// Split the arguments.
			ArrayList<String> argList = new ArrayList<String>();
			String[] ss = sArgs.trim().length() == 0 ? new String[0] : sArgs.split(",");
			for (int i = 0; i < ss.length; i++)
				argList.add(ss[i].trim());

			result = new Statement();
			// The new Statement shares this one's enclosing action, so @BI resolves to the same
			// builtinActions.
			Object obj = result.findObj(sObj);
			if (obj == null) {
				Logger.error("Can't find object \"" + sObj + "\" of " + expr);
				result = null;
				return result;
			} else {
				result.objName = sObj;
				result.obj = obj;
			}
			// Got object. Find all methods by that name.
			Method[] methods = obj.getClass().getMethods();
			ArrayList<Method> matchedMethods = new ArrayList<Method>();
			Method method = null;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(sMethod))
					matchedMethods.add(methods[i]);
			}
			if (matchedMethods.size() <= 0) {
				Logger.error("Can't find method \"" + sMethod + "\" of " + expr);
				result = null;
				return result;
			} else
				result.methodName = sMethod;
			// Get the method with matched parameters.
			Method foundMethod = null;
			for (int j = 0; j < matchedMethods.size(); j++) {
				method = matchedMethods.get(j);
				Class[] parmTypes = method.getParameterTypes();
				result.args.clear();
				if (parmTypes.length == argList.size()) {
					// Further check the types.
					boolean argError = false;
					for (int k = 0; k < parmTypes.length; k++) {
						// Only support a few types of arguments: boolean,
						// number, string.
						Class type = parmTypes[k];
						String sArg = argList.get(k);
						if ((type == boolean.class) || (type == Boolean.class)) {
							if (sArg.equalsIgnoreCase("true"))
								result.args.add(new Boolean(true));
							else if (sArg.equalsIgnoreCase("false"))
								result.args.add(new Boolean(false));
							else {
								argError = true;
								break;
							}
						} else if ((type == int.class) || (type == Integer.class)) {
							try {
								int iParm = Integer.parseInt(sArg);
								result.args.add(new Integer(iParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == long.class) || (type == Long.class)) {
							try {
								long lParm = Long.parseLong(sArg);
								result.args.add(new Long(lParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == float.class) || (type == Float.class)) {
							try {
								float fParm = Float.parseFloat(sArg);
								result.args.add(new Float(fParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if ((type == double.class) || (type == Double.class)) {
							try {
								double dParm = Double.parseDouble(sArg);
								result.args.add(new Double(dParm));
							} catch (NumberFormatException e) {
								argError = true;
								break;
							}
						} else if (type == String.class) {
							Pattern strP = Pattern.compile("\"(.*)\"");
							Matcher strM = strP.matcher(sArg);
							if (!strM.matches() || strM.groupCount() != 1) {
								argError = true;
								break;
							} else {
								String strObj = strM.group(1);
								result.args.add(strObj);
							}
						}else if (sArg.equalsIgnoreCase("null"))
							result.args.add(null);
						else {
							argError = true;
							Logger.error("Don't support parameter type \"" + type.toString() + "\" of " + expr);
							result = null;
							return result;
						}

					}
					if (argError) {
						result.args.clear();
					} else if (result.args.size() == parmTypes.length) {
						foundMethod = method;
						break;
					} else
						result.args.clear();
				}
			}

			if (foundMethod == null) {
				Logger.error("Couldn't find a matched method: " + expr);
				result = null;
			} else
				result.method = foundMethod;
			return result;
		}
		
	}

	/**
	 * Named, ordered list of expression strings, kept as text and parsed only when the subroutine
	 * runs. As an inner class, each instance belongs to one SolutionUserAction, which is why store
	 * gives the encoder its own way to create it.
	 */
	public class Subroutine {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Returns the live list, so the caller's changes alter the subroutine.
		 */
		public ArrayList<String> getExpressions() {
			return expressions;
		}

		public void setExpressions(ArrayList<String> expressions) {
			this.expressions = expressions;
		}

		private ArrayList<String> expressions = new ArrayList<String>();

		public void addExpression(String exp) {
			this.expressions.add(exp);
		}
		
		/**
		 * Each expression gets a new Statement, so targets are resolved afresh on every run. One
		 * that fails to parse is logged and skipped, and the rest still run. Returns the result of
		 * the last expression that parsed, or null if none did or that call returned nothing.
		 */
		public Object execute(){
			Object result = null;
			for (int i = 0;i < expressions.size();i++){
				String expr = expressions.get(i);
				Statement statement = new Statement();
				if (statement.parse(expr))
					result = statement.execute();
			}
			return result;
		}
	}

	public BuiltInActions builtinActions = new BuiltInActions();
	/**
	 * Saved and restored by the bean encoder and decoder through getSubroutines and
	 * setSubroutines.
	 */
	private ArrayList<Subroutine> subroutines = new ArrayList<Subroutine>();

	@Override
	public void exceptionThrown(Exception e) {
		e.printStackTrace();
		
	}

	/**
	 * The file bytes pass through XMLSerializer.check together with the names of the three classes
	 * involved. A null from it, or a top-level object of another type, makes load return null. A
	 * missing file throws FileNotFoundException.
	 */
	public static SolutionUserAction load(String filename) throws FileNotFoundException {
		byte[] xml = XMLSerializer.check(new BufferedInputStream(new FileInputStream(filename)), null,
				SolutionUserAction.class.getName(), Subroutine.class.getName(), BuiltInActions.class.getName());
		if (xml == null)
			return null;
		XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml));
		Object result = d.readObject();
		if (result instanceof SolutionUserAction)
			return (SolutionUserAction) result;
		return null;
	}

	/**
	 * Overwrites the file with this object and its subroutines. close flushes the buffered stream;
	 * without it the file can be left incomplete.
	 */
	public void store(String filename) throws FileNotFoundException {
		XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(filename)));
		e.setExceptionListener(this);
		// A subroutine is an inner class: it is made with its user action as the argument.
		e.setPersistenceDelegate(Subroutine.class, new DefaultPersistenceDelegate() {
			protected Expression instantiate(Object oldInstance, Encoder out) {
				return new Expression(oldInstance, Subroutine.class, "new", new Object[] { SolutionUserAction.this });
			}
		});
		e.writeObject(this);
		e.close();
	}
	public void addSubroutine(Subroutine subroutine) {
		this.subroutines.add(subroutine);

	}
	/**
	 * Replaces all subroutines with one three-expression sample and saves it as SolActions.xml
	 * under the default solution path. A failed save is only printed, so the sample still stays in
	 * memory.
	 */
	public void createSample(){
		subroutines.clear();
		Subroutine gr = new Subroutine();
		gr.setName("MyFunction");
		gr.addExpression("SIM STI.setFlow(true);");
		gr.addExpression("SIM STI.setFlow(false);");
		gr.addExpression("SIM STI.runAndStopAfter(5);");
		subroutines.add(gr);
		try {
			store(Solution.getDefaultPath() + File.separator + "SolActions.xml");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	public ArrayList<Subroutine> getSubroutines() {
		return subroutines;
	}

	public void setSubroutines(ArrayList<Subroutine> subroutines) {
		this.subroutines = subroutines;
	}  
	/**
	 * Matches ignoring case and returns the first hit; null when none matches.
	 */
	public Subroutine getSubroutine(String name) {
		int i;
		for (i = 0; i < subroutines.size(); i++) {
			Subroutine sub = subroutines.get(i);
			if (sub.name.equalsIgnoreCase(name))
				return sub;
		}
		return null;
	}
	/**
	 * An index outside 0 to size-1 gives null, the same as a subroutine whose last statement
	 * returned nothing.
	 */
	public Object execute(int idx){
		if ((idx < 0) || (idx >= subroutines.size()))
			return null;
		return subroutines.get(idx).execute();
	}
	/**
	 * Runs the first subroutine whose name matches ignoring case; null if there is none.
	 */
	public Object execute(String name){
		Subroutine sub = this.getSubroutine(name);
		if (sub == null)
			return null;
		return sub.execute();
	}
}
