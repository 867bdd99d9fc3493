/*
 * Describes one sample call of a business-class method and evaluates it by reflection. Setup
 * supplies the method name and type pairs through setMethod, the parameter values as strings, the
 * business object and, through setAll, the full set of examples. validate must then run, because
 * it fills isRef and picks the Method that getResult invokes. A parameter value equal to another
 * example's call id stands for that example's result: getResult evaluates the referenced example
 * first and passes its text form instead. getClass and box map textual type names and string
 * values to classes and boxed values.
 */
package syvodex.lib.util.example;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class Example {
	public Hashtable imports = new Hashtable();
	private boolean isParamCall = false;

	/**
	 * Every example of the same program, shared by reference between them. getResult and validate
	 * scan it for call ids, so every entry needs a non-null call id.
	 */
	private Example[] all;

	public boolean isParamCall() {
		return isParamCall;
	}

	public void setParamCall(boolean b) {
		isParamCall = b;
	}

	public void setAll(Example[] all) {
		this.all = all;
	}

	public Example() {
	}

	private String exampleDesc;
	private String callId;

	private String call;
	Method method;
	private String methodName;
	private String question;
	private String[] paramNames;
	/**
	 * One entry per declared parameter, built by setMethod. validate needs it set, and compares
	 * its length with each candidate method's parameter count.
	 */
	private Type[] paramTypes;
	private String[] paramValues;
	private String[] paramValuesCopy;
	private String answer;
	/**
	 * Cached value of getResult. A null result is not cached, so a method that returns null is
	 * invoked again on each call.
	 */
	private Object result;
	private Object businessClassInstance;
    private String shName;
    private String instanceName;

    /**
     * For each parameter, true when its value equals some example's call id. Stays null until
     * validate runs.
     */
    private boolean isRef[];
    private String remark;

    private Type retType;

	public Object getBusinessClassInstance() {
		return businessClassInstance;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setBusinessClassInstance(Object bc) {
		this.businessClassInstance = bc;
	}

	public String getShortName() {
		return shName;
	}

	public void setShName(String shName) {
		this.shName = shName;
	}

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }


	public String getExampleDesc() {
		return exampleDesc;
	}

	public void setExampleDesc(String exampleDesc) {
		this.exampleDesc = exampleDesc;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public Type[] getParamTypes() {
		return paramTypes;
	}

	public String[] getParamValues() {
		return paramValues;
	}

	public void setParamValues(String[] params) {
		this.paramValues = params;
		// getResult rewrites only this clone, so paramValues keeps the original call ids and
		// getParamValuesCopy shows the substituted values.
		paramValuesCopy = params.clone();
	}

	public String[] getParamValuesCopy() {
		return paramValuesCopy;
	}

  /**
   * Returns the cached result when there is one. Otherwise, if no parameter names a call id, it
   * invokes the method with the values as given; if one does, it first resolves each referenced
   * parameter and then invokes. setAll, setParamValues and validate must have run first, because
   * this reads all, paramValuesCopy and method.
   */
  public Object getResult() throws Exception {
    if(null != result)
      return result;

    // does any parameter refer to the result of another example call?
    boolean isRef = false;
    for (int i = 0; i < paramValuesCopy.length; i++) {
      for (int j = 0; j < all.length; j++) {
        if(all[j].getCallId().equals(paramValuesCopy[i])){
          isRef = true;
          break;
        }
      }
      if(isRef)
        break;
    }
    if(!isRef){
      result = MethodInvoker.invokeMethod(businessClassInstance,method,paramValuesCopy);
      return result;
    }

    // replace references by the textual form of the referenced results
    for (int i = 0; i < paramValuesCopy.length; i++) {
    	for(int j=0; j<all.length; j++){
    		if(all[j].getCallId().equals(paramValuesCopy[i])){
    			// The referenced example is evaluated first, and its own references are resolved
    			// the same way. An array result becomes one ", "-joined string; any other result
    			// goes through trunc, and null becomes "null".
    			Object o = all[j].getResult();
    			if(null != o && o.getClass().isArray()){
    				paramValuesCopy[i] =  MethodInvoker.arrayToString(o, ", ");
    			}else{
    				paramValuesCopy[i] = "" + MethodInvoker.trunc(o);
    			}
    			// Call ids are matched in order, so the first example with this id supplies the
    			// value.
    			break;
    		}
    	}
    }

    result = MethodInvoker.invokeMethod(businessClassInstance,method,paramValuesCopy);

    return result;
  }


	/**
	 * Must run after setAll, setParamValues and setMethod. Unlike getResult, it marks every
	 * reference. It searches public methods, inherited ones included, since getMethods is used;
	 * with a null business instance no method is found and method stays unset.
	 */
	public void validate() throws Exception {

        isRef = new boolean [paramValues.length];

		for (int i = 0; i < paramValues.length; i++) {
			for(int j=0; j<all.length; j++){
				if(all[j].getCallId().equals(paramValues[i])){
					isRef[i] = true;
				}
			}
		}

		// the business class's public method of this name and these parameter types
		Method[] methods = null == businessClassInstance ? new Method[0] : businessClassInstance.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			// A candidate needs the same name and parameter count. Each declared type must then
			// map to the exact reflected parameter class, so int does not match Integer or long.
			boolean same = methods[i].getName().equals(methodName) && types.length == paramTypes.length;
			for (int k = 0; same && k < types.length; k++) {
				Class c = getClass(paramTypes[k]);
				// Names that getClass does not know, such as a class name like Date, are compared
				// with the simple name of the reflected type, so the package is not checked.
				same = null == c ? types[k].getSimpleName().equals(paramTypes[k].name) : c.equals(types[k]);
			}
			// When several public methods match, the one found last is kept.
			if (same)
				method = methods[i];
		}
	}

    public boolean [] getIsRef() {
        return isRef;
    }

    public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}


	/**
	 * Maps a Type to its reflection class. Primitives other than char, String and void are known;
	 * any other name gives null. A dimension above zero yields the array class, built from a
	 * zero-length instance: int with dim 2 gives int[][].class. void ignores dim.
	 */
	public static Class getClass(Type type) {
		String tname = type.name;
		int dim = type.dim;

		Class c = null;
		if("void".equals(tname)) {
			return void.class;
		}
		else if("boolean".equals(tname)) {
			c = Boolean.TYPE;
		}
		else if("byte".equals(tname)) {
			c = Byte.TYPE;
		}
		else if("short".equals(tname)) {
			c = Short.TYPE;
		}
		else if("int".equals(tname)) {
			c = Integer.TYPE;
		}
		else if("float".equals(tname)) {
			c = Float.TYPE;
		}
		else if("long".equals(tname)) {
			c = Long.TYPE;
		}
		else if("double".equals(tname)) {
			c = Double.TYPE;
		}
		else if("String".equals(tname)) {
			c = "".getClass();
		}
		else {			
			return null;
		}
		if(0==dim) {
			return c;
		}
		else {
			return Array.newInstance(c, new int[dim]).getClass();
		}
	}

    /**
     * Same mapping as getClass(Type), from a bare name and dimension, without the void case.
     */
    private static Class getClass(String tname, int dim) {
        Class c = null;
        if("boolean".equals(tname)) {
            c = Boolean.TYPE;
        }
        else if("byte".equals(tname)) {
            c = Byte.TYPE;
        }
        else if("short".equals(tname)) {
            c = Short.TYPE;
        }
        else if("int".equals(tname)) {
            c = Integer.TYPE;
        }
        else if("float".equals(tname)) {
            c = Float.TYPE;
        }
        else if("long".equals(tname)) {
            c = Long.TYPE;
        }
        else if("double".equals(tname)) {
            c = Double.TYPE;
        }
        else if("String".equals(tname)) {
            c = "".getClass();
        }
        else {
            return null;
        }
        if(0==dim) {
            return c;
        }
        else {
            return Array.newInstance(c, new int[dim]).getClass();
        }
    }

    // paramTypes holds (type name, dimension) pairs; the last pair is the return type
    public void setMethod(String methodName, String[] paramTypes) throws Exception {
        this.methodName = methodName;


        int len = paramTypes.length;
        // An array of 2n+2 strings gives n parameter types. For
        // {"int","0","String","1","double","0"} the length is 6, so types holds int and String
        // with dim 1, and the return type is double with dim 0. The length must be even and at
        // least 2.
        Type[] types = new Type[(len/2)-1];
        for(int i=0; i<len-2; i+=2) {
            String tname = paramTypes[i];


            // A dimension that is not an integer throws NumberFormatException. By then methodName
            // is already replaced, but paramTypes and retType are not.
            int dim = Integer.parseInt(paramTypes[i+1]);
            types[i/2] = new Type(tname, dim);

        }

        this.paramTypes = types;
        retType = new Type(paramTypes[len-2], Integer.parseInt(paramTypes[len-1]));
    }


    /**
     * True for the eight Java primitive names, char included; void and String give false.
     */
    static boolean isPrimitiveType(String type) {
        if("int".equals(type)){
          return true;
        }else if("long".equals(type)){
          return true;
        }else if("short".equals(type)){
          return true;
        }else if("float".equals(type)){
          return true;
        }else if("double".equals(type)){
          return true;
        }else if("char".equals(type)){
          return true;
        }else if("byte".equals(type)){
          return true;
        }else if("boolean".equals(type)){
          return true;
        }else{
          return false;
        }

    }

    /**
     * Turns a string into the boxed value for a primitive class, or returns it unchanged for
     * String; any other class gives null. boolean is true only for the exact text "true", so
     * "TRUE" gives FALSE. char takes the first character, so an empty string throws. Unparsable
     * numbers throw NumberFormatException.
     */
    static Object box(Class clazz, String value) {
        if(value==null)
            throw new NullPointerException("");
        if(Integer.TYPE.equals(clazz)){
          return new Integer(value);
        }else if(Long.TYPE.equals(clazz)){
          return new Long(value);
        }else if(Short.TYPE.equals(clazz)){
          return new Short(value);
        }else if(Float.TYPE.equals(clazz)){
          return new Float(value);
        }else if(Double.TYPE.equals(clazz)){
          return new Double(value);
        }else if(Character.TYPE.equals(clazz)){
          return new Character(value.charAt(0));
        }else if(Byte.TYPE.equals(clazz)){
          return new Byte(value);
        }else if(Boolean.TYPE.equals(clazz)){
          if(value.equals("true")) {
            return Boolean.TRUE;
          }
          else {
            return Boolean.FALSE;
          }
        }else if(String.class.equals(clazz)){
          return value;
        }else{
          return null;
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Type getReturnType() {
        return retType;
    }

    public void setReturnType(String name, int dim) {
        retType = new Type(name, dim);
    }

    private String comment;

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    private String exampleId;

    public String getExampleId() {
        return exampleId;
    }
    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }
}
