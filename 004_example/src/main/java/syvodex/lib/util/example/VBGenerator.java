/*
 * Builds the source of a Visual Basic console program that walks through the examples of a
 * QuestionAnswer, and writes it to "<name>Client.vb" in the given directory. generate builds
 * everything in one StringBuffer in this order: imports, one instance declaration per used class,
 * a centered title, the optional overview, and then for each example a description box, the tested
 * signature, an optional question, the parameter values, the call, and for non-void results the
 * answer and printed result. printCall writes one VB call statement into a buffer passed in by the
 * caller. generate uses it first for the param-call examples that share an example id and then for
 * the example itself. beautify2DArray splits a 2-D array string into rows, and display2DArray
 * prints those rows to standard output.
 */
package syvodex.lib.util.example;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Generates a Visual Basic console example client from the examples of a
 * given <code>QuestionAnswer</code>.
 */
public class VBGenerator extends Generator {
    /**
     * {@inheritDoc}
     */
    public void generate(QuestionAnswer generatorProperties, String path)
    throws IOException {
        // Holds the example ids whose param-call examples have already been emitted, so each id's
        // setup calls are written once, before the first non-param example that carries that id.
        TreeSet examplesShown = new TreeSet();
        Example[] examples    = generatorProperties.getExamples();
        String name           = generatorProperties.getName();
        String line;
        String[] lines;
        int length;
        int k;
        int j;
        int i;
        // Collects the whole VB source. Nothing reaches the disk until the module is complete, so
        // any exception thrown during generation leaves no partial file behind.
        StringBuffer source   = new StringBuffer();
        
        //******************************************************************
        // create imports
        //******************************************************************
        source.append( "Imports System\n" );
        // The generated program calls MethodInvoker.arrayToString and display2DArray at run time,
        // so this import must stay even when no other import is listed.
        source.append( "Imports SyvoDex.Lib.Util.Example\n" );
        
        // The "net" entry of imports() is cast to a List and must be present. The namespace import
        // is added only when that list does not already contain it, which avoids a duplicate
        // Imports line.
        if( !((List)generatorProperties.imports().get( "net" )).contains(
            generatorProperties.getNamespace() ) )
        {
            source.append( "Imports " + generatorProperties.getNamespace()
                + "\n" );
        }
        
        for( Iterator ii = ((List)generatorProperties.imports().get( "net" ))
            .iterator(); ii.hasNext(); )
        {
            source.append( "Imports " + ii.next() + "\n" );
        }
        
        //******************************************************************
        // begin of client
        //******************************************************************
        source.append( "\nModule " + name + "Client\n" );
        source.append( "   Sub Main()\n" );
        
        //******************************************************************
        // setup of all used components
        //******************************************************************
        source.append( "      ' used components\n" );
        
        // A TreeSet sorts and removes duplicates, so each class used by several examples is
        // declared once, in alphabetical order. Examples without a short name add nothing.
        TreeSet usedClasses = new TreeSet();
        
        for( i = 0; i < examples.length; i++ ) {
            String currClass = examples[ i ].getShortName();
            
            if( null != currClass) {
                usedClasses.add( currClass );
            }
        }
        
        String businessClassShName = generatorProperties.getBusinessClassShName();
        
        for( Iterator ii = usedClasses.iterator(); ii.hasNext(); ) {
            Object classname = ii.next();
            
            // Only the business class is referred to by its namespace-qualified name. Other
            // classes rely on the Imports lines above to resolve.
            if (classname.toString().equals(businessClassShName)) {
                source.append( "      Dim instanceOf" + classname + " As "
                    + generatorProperties.getNamespace() + "." + classname
                    + " = New " + generatorProperties.getNamespace() + "."
                    + classname + "\n" );
            }
            else {
                // Each declaration is named "instanceOf" plus the short class name, which is the
                // variable printCall uses when an example has a business class instance.
                source.append( "      Dim instanceOf" + classname + " As "
                    + classname + " = New " + classname + "\n" );
            }
        }
        
        //******************************************************************
        // main method
        //******************************************************************
        source.append( "      '\n" );
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        
        //******************************************************************
        // title
        //******************************************************************
        lines = boxText( beautify( name + " Console Client Example", 70 ),
            "#" );
        length = (80 - lines[0].length()) / 2;
        line = "";
        
        for( i = 0; i < length; i++ ) {
            line += ' ';
        }
        
        i = 0;
        
        while( i < lines.length ) {
            // Each title line gets one fixed space plus the centering indent inside the quoted
            // WriteLine argument.
            source.append( "      System.Console.WriteLine( \" " + line
                + lines[i++] + "\" )\n" );
        }
        
        //******************************************************************
        // overview
        //******************************************************************
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        
        // The overview section, including its heading and surrounding blank lines, is written only
        // when the overview text is non-empty.
        if( 0 < generatorProperties.getOverview().length() ) {
            lines = doubleLine( new String[]{ "Overview" } );
            i = 0;
            
            while( i < lines.length ) {
                source.append( "      System.Console.WriteLine( \" " + lines[i++]
                    + "\" )\n" );
            }
            
            source.append( "      System.Console.WriteLine( \" \" )\n" );
            
            // The overview is escaped for VB, wrapped in {html} markers and formatted into lines,
            // each indented by three spaces.
            try {
                Line[] formatedStrings = formatHTML( "{html}"
                    + escape( generatorProperties.getOverview(), "vb" ) + "{/html}" );
                
                i = 0;
                
                while( i < formatedStrings.length ) {
                    source.append( "      System.Console.WriteLine( \"   "
                        + formatedStrings[i++].getOutput() + "\" )\n" );
                }
            }
            catch( StringIndexOutOfBoundsException exc ) {
                // A StringIndexOutOfBoundsException during formatting is swallowed. Lines appended
                // before it stay in the output, the rest of the overview is dropped, and
                // generation continues.
                ;
            }
            
            source.append( "      System.Console.WriteLine( \" \" )\n" );
        }
        
        //******************************************************************
        // information to the next steps
        //******************************************************************
        source.append( "      System.Console.WriteLine( \" Press ENTER or "
            + "SPACE to scroll down.\" )\n" );
        source.append( "      System.Console.WriteLine( \" \" )\n\n" );
        
        //******************************************************************
        // display all examples
        //******************************************************************
        for( k = 0; k < examples.length; k++ ) {
            // Only non-param-call examples drive this loop. Param-call examples are emitted
            // further down, grouped under the first example that shares their id.
            if( !examples[k].isParamCall() ) {
                String calledMethod = capitalize( examples[k].getMethodName() );
                String[] paramValues = examples[k].getParamValues();
                String[] paramValuesCopy =  examples[k].getParamValuesCopy();
                String[] paramNames = examples[k].getParamNames();
                Type[] paramTypes = examples[k].getParamTypes();
                boolean[] isRef = examples[k].getIsRef();
                
                Class clazz;
                
                //**********************************************************
                // example header
                //**********************************************************
                if( !examples[k].isParamCall() ) {
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    //******************************************************
                    // give a little description -> boxed
                    //******************************************************
                    lines = boxText( beautify( escape( examples[k].getExampleDesc(), "vb" ),
                        70 ), "+" );
                    
                    i = 0;
                    
                    while( i < lines.length ) {
                        source.append( "      System.Console.WriteLine( \""
                            + lines[i++] + "\" )\n" );
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    //******************************************************
                    // tested method
                    //******************************************************
                    source.append( "      System.Console.WriteLine( "
                        + "\" Within this example we test the following"
                        + " method:\" )\n" );
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    // Renders the tested method's signature as text lines. A comma is re-added at
                    // the end of every line except the last, so the signature reads as one
                    // argument list across several WriteLine calls.
                    lines = beautifyMethod( MethodInvoker.methodString( examples[k]
                        .getMethodName(), examples[k].getParamTypes(),
                        examples[k].getParamNames()), "java");
                    // The continuation indent is the method name length plus 3, and each
                    // continuation line also gets two more leading spaces. For a method named
                    // "sum", that is 6 + 2 = 8 spaces.
                    length = 3 + examples[k].getMethodName().length();
                    StringBuffer indent = new StringBuffer();
                    
                    for( i = 0; i < length; i++ ) {
                        indent.append( ' ' );
                    }
                    
                    source.append( "      System.Console.WriteLine( \"    "
                        + lines[0] );
                    
                    if( 1 < lines.length ) {
                        source.append( ",\" )\n" );
                    }
                    else {
                        source.append( "\" )\n" );
                    }
                    
                    for( i = 1; i < lines.length; i++ ) {
                        if( i < lines.length - 1 ) {
                            source.append( "      System.Console.WriteLine( "
                                + "\"  " + indent.toString() + lines[i]
                                + ",\" )\n" );
                        }
                        else {
                            source.append( "      System.Console.WriteLine( "
                                + "\"  " + indent.toString() + lines[i]
                                + "\" )\n" );
                        }
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    //******************************************************
                    // specified question
                    //******************************************************
                    if( 0 < examples[k].getQuestion().length() ) {
                        lines = doubleLine( new String[]{ "Question:" } );
                        i = 0;
                        
                        while( i < lines.length ) {
                            source.append( "      System.Console.WriteLine( \""
                                + " " + lines[i++] + "\" )\n" );
                        }
                        
                        source.append( "      System.Console.WriteLine( \" \" )\n" );
                        
                        try {
                            Line[] formatedStrings = formatHTML( "{html}"
                                + escape( examples[k].getQuestion(), "vb" ) + "{/html}" );
                            
                            i = 0;
                            
                            while( i < formatedStrings.length ) {
                                source.append( "      System.Console.WriteLine( "
                                    + "\"    "
                                    + formatedStrings[i++].getOutput() + "\" )"
                                    + "\n" );
                            }
                        }
                        catch( StringIndexOutOfBoundsException exc ) {
                            ;
                        }
                        
                        source.append( "      System.Console.WriteLine( \" \" )"
                            + "\n" );
                    }
                    
                    //******************************************************
                    // params to solve this problem
                    //******************************************************
                    lines = doubleLine( new String[]{ "Parameter values required "
                        + "to solve this problem:" } );
                    
                    i = 0;
                    
                    while( i < lines.length ) {
                        source.append( "      System.Console.WriteLine( \" "
                            + lines[i++] + "\" )\n" );
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    // isRef, paramTypes, paramNames and paramValuesCopy are indexed up to the length
                    // of paramValues, so each must be at least that long.
                    for( i = 0; i < paramValues.length; i++ ) {
                        // Value parameters are rendered according to their resolved class, while
                        // by-reference parameters fall through to the plain print below. When
                        // Example.getClass cannot resolve the type and returns null, the value is
                        // printed escaped, as written.
                        if( !isRef[i] ) {
                            clazz = Example.getClass( paramTypes[i] );
                            
                            if( null == clazz ) {
                                source.append( "      System.Console.WriteLine"
                                    + "( \"    " + paramNames[i] + " = "
                                    + escape( paramValuesCopy[i], "vb" ) + "\" )\n" );
                            }
                            else {
                                // Arrays are rebuilt from their text with MethodInvoker.initArray
                                // and turned back into a string. Two-dimensional arrays are spread
                                // over several lines and one-dimensional ones stay on a single
                                // line.
                                if( clazz.isArray() ) {
                                    if( 2 == MethodInvoker
                                        .getArrayDimensionFromClass( clazz ) )
                                    {
                                        source.append( "      System.Console"
                                            + ".WriteLine( \"    "
                                            + paramNames[ i ] + " = " );
                                            
                                        // The continuation indent is six spaces plus one per
                                        // character of the parameter name. For a parameter "m", 7
                                        // spaces follow the opening quote of each later row.
                                        line = "      ";
                                        
                                        for( j = 0;
                                             j < paramNames[i].length(); j++ )
                                        {
                                            line += " ";
                                        }
                                        
                                        try {
                                            lines = beautify2DArray(
                                                MethodInvoker.arrayToString(
                                                    MethodInvoker
                                                        .initArray( clazz
                                                            .getComponentType(),
                                                            paramValuesCopy[i] ),
                                                            ", " ));
                                            
                                            // A single token of length one comes from an array
                                            // string such as "{}", whose only token is "{". It is
                                            // shown as "{ }" so that an empty array stays
                                            // readable.
                                            if( 1 == lines.length
                                                && 1 == lines[0].length() )
                                            {
                                                source.append( "{ }\" )\n" );
                                            }
                                            else {
                                                for( j = 0; j < lines.length; j++ )
                                                {
                                                    if( j != 0 ) {
                                                        // Rows after the first start with ", " left over
                                                        // from splitting on '}', and substring(2) removes
                                                        // that prefix. The closing braces removed by the
                                                        // split are then put back as "}," or "}}".
                                                        source.append( "      "
                                                            + "System.Console"
                                                            + ".WriteLine( \" "
                                                            + line
                                                            + lines[j]
                                                                .substring(2) );
                                                    }
                                                    else {
                                                        // The first row continues the WriteLine that already
                                                        // holds "name = ", so it needs no indent of its own.
                                                        source.append( lines[j] );
                                                    }
                                                    
                                                    if( j != lines.length - 1 )
                                                    {
                                                        source.append( "},\" )\n" );
                                                    }
                                                    else {
                                                        source.append( "}}\" )\n" );
                                                    }
                                                }
                                            }
                                        }
                                        catch( Exception exc ) {
                                            // Wraps the failure with the parameter name and its
                                            // value text, so a malformed array value stops
                                            // generation and shows which parameter caused it.
                                            throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], exc );
                                        }
                                    }
                                    else if( 1 == MethodInvoker
                                        .getArrayDimensionFromClass( clazz ) )
                                    {
                                        try {
                                            Object valueArray = MethodInvoker
                                                .initArray( clazz
                                                    .getComponentType(),
                                                    paramValuesCopy[i] );
                                            
                                            source.append( "      System.Console."
                                                + "WriteLine( \""
                                                + "    " + paramNames[i]
                                                + " = " );
                                            
                                            source.append( MethodInvoker.arrayToString(
                                                valueArray, ", " ));
                                            source.append( "\" )\n" );
                                        }
                                        catch( Exception exc ) {
                                            throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], exc );
                                        }
                                    }
                                }
                                else {
                                    source.append( "      System.Console.WriteLine"
                                        + "( \"    " + paramNames[i] + " = "
                                        + escape( paramValuesCopy[i], "vb" ) + "\" )\n" );
                                }
                            }
                        }
                        else {
                            // By-reference parameters print their copy value without VB escaping,
                            // unlike the value parameters above.
                            source.append( "      System.Console.WriteLine( \"    "
                                + paramNames[i] + " = " + paramValuesCopy[i]
                                + "\" )\n" );
                        }
                    }
                }
                
                //**********************************************************
                // calls of the example
                //**********************************************************
                StringBuffer tmp = new StringBuffer();
                
                // The first time an example id is met, every param-call example with the same id
                // is emitted in array order, ahead of this example's call. Later examples with
                // that id skip this step.
                if( !examplesShown.contains( examples[k].getExampleId() ) ) {
                    String id = examples[k].getExampleId();
                    examplesShown.add( id );
                    
                    for( i = 0; i < examples.length; i++ ) {
                        if( examples[i].isParamCall()
                            && examples[i].getExampleId().equals( id ) )
                        {
                            printCall( examples, examples[i], capitalize( examples[i]
                                .getMethodName() ), examples[i].getParamValues(),
                                examples[i].getParamValuesCopy(), examples[i].getParamNames(),
                                examples[i].getParamTypes(), examples[i].getIsRef(), tmp );
                        }
                    }
                }
                
                printCall( examples, examples[k], calledMethod, paramValues,
                    paramValuesCopy, paramNames, paramTypes, isRef, tmp );
                    
                source.append( tmp.toString() );
                
                // The answer block is written only when the return type is not void. If the return
                // type cannot be resolved, getClass gives null, so the answer text is printed but
                // the result display below is skipped by the null check.
                if( !examples[k].isParamCall()
                    && !void.class.equals( Example.getClass( examples[k].getReturnType() ) ) 
                    /* append the answer only for
                     * non void and non param-calls */ ) 
                {
                    //******************************************************
                    // print the answer
                    //******************************************************
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    lines = doubleLine( new String[]{ "Answer evaluated:" } );
                    
                    i = 0;
                    
                    while( i < lines.length ) {
                        source.append( "      System.Console.WriteLine( \" "
                            + lines[i++] + "\" )\n" );
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    // The expected answer is escaped for VB, wrapped at 70 columns and indented by
                    // four spaces.
                    lines = beautify( escape( examples[k].getAnswer(), "vb" ), 70 );
                    
                    i = 0;
                    
                    while( i < lines.length ) {
                        source.append( "      System.Console.WriteLine( \"    "
                            + lines[i++] + "\" )\n" );
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )\n" );
                    
                    //******************************************************
                    // display the result depending on the return type
                    //******************************************************
                    clazz = Example.getClass( examples[k].getReturnType() );
                    
                    if( null != clazz && void.class != clazz ) {
                        if( clazz.isArray() ) {
                            if( 2 == MethodInvoker.getArrayDimensionFromClass( clazz ) )
                            {
                                // For 2-D results, the generated program calls display2DArray with
                                // a seven-space tab, which sets the indent of the printed rows at
                                // run time.
                                source.append( "      CSGenerator.display2DArray( "
                                    + "\"       \", " + examples[k].getCallId()
                                    + " )\n" );
                            }
                            else {
                                // One-dimensional and other array results are printed at run time
                                // through MethodInvoker.arrayToString on the call variable.
                                source.append( "      System.Console.WriteLine( "
                                    + "\"       \" + MethodInvoker.arrayToString( "
                                    + examples[k].getCallId() + ", \", \" ) )\n" );
                            }
                        }
                        else {
                            String valueToPrint = "" /* for float,double values */;
                            String suffix = "" /* for float,double values */;
                            
                            if(    float.class.equals( clazz ) 
                                || double.class.equals( clazz ) )
                            {
                                // Float and double results are shown rounded to four decimals.
                                // CType to Long rounds, so 3.14159 becomes 31415.9, then 31416,
                                // then 3.1416. The value times 10000 has to fit a Long, which
                                // limits its magnitude to about 9.2E14.
                                valueToPrint = "CType( 10000 * ";
                                suffix = ", Long ) / 10000.0";
                            }
                            
                            // The call id is the VB variable that printCall declared for the
                            // result, so the printed value is the one the call returned.
                            valueToPrint += "" + examples[k].getCallId() + "";
                            valueToPrint += suffix;
                        
                            source.append( "      System.Console.WriteLine( "
                                + "\"       \"  )\n" );
                            source.append( "      System.Console.WriteLine( "
                                + valueToPrint + " )\n" );
                        }
                    }
                    
                    source.append( "      System.Console.WriteLine( \" \" )"
                        + "\n\n" );
                }
                else {
                    // Param-call examples and void results end with a single blank source line
                    // instead of an answer block.
                    source.append( "\n" );
                }
            }
        }
        
        //******************************************************************
        // end of examples
        //******************************************************************
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        lines = boxText( beautify( "Please scroll up to the top of the console"
            + " to view the examples", 70), "-" );
        // The closing box is centered in the same way as the title, here using "-" as the box
        // character.
        length = (80 - lines[0].length()) / 2;
        line = "";
        
        for( i = 0; i < length; i++ ) {
            line += ' ';
        }
        
        i = 0;
        
        while( i < lines.length ) {
            source.append( "      System.Console.WriteLine( \" " + line
                + lines[i++] + "\" )\n" );
        }
        
        source.append( "      System.Console.WriteLine( \" \" )\n" );
        source.append( "   End Sub\n" );
        source.append( "End Module\n\n" );
        
        // The output path is the given directory, the platform file separator and the
        // QuestionAnswer name plus "Client.vb". Any existing file with that name is overwritten.
        FileOutputStream output = new FileOutputStream( path
            + System.getProperty( "file.separator" ) + generatorProperties.getName()
            + "Client.vb" );
        
        try {
            // getBytes() uses the platform's default charset, so non-ASCII text in the examples is
            // encoded according to the machine running the generator.
            output.write( source.toString().getBytes() );
            output.flush();
        }
        finally {
            // Closing in finally releases the file handle even when the write or flush throws.
            output.close();
        }
    }
    
    /**
     * method to print call of the method to be shown in this example
     */
    private void printCall( Example[ ] examples, Example example, String name,
                            String[] paramValues,
                            String[] paramValuesCopy,
                            String[] paramNames,
                            Type[] paramTypes,
                            boolean[] isRef, StringBuffer source )
    {
        // Appends one VB call statement for the given example to source. Its text is assembled
        // from the example's comment, call target, return type and parameter arrays, which must
        // all be as long as paramNames.
        int i;
        int k;
        String line;
        
        // A non-empty example comment is wrapped at 70 columns and emitted as VB "'" comment lines
        // directly above the call.
        if( !"".equals( example.getComment() ) ) {
            String[] lines = beautify( example.getComment(), 70 );
            
            i = 0;
            
            while( i < lines.length ) {
                source.append( "      ' " + lines[i++] + "\n" );
            }
        }
        
        String call = "";
        
        // An example with a business class instance is called on the matching "instanceOf"
        // variable declared in generate. Its result type is named through the VB-specific type
        // mapping.
        if( null != example.getBusinessClassInstance() ) {
            Class clazz = Example.getClass( example.getReturnType() );
            
            // Void calls are plain statements. All other calls declare a variable named by the
            // call id to receive the result, and generate later prints that variable.
            if( void.class.equals( clazz ) ) {
                call = "      instanceOf" + example.getShortName() + "."
                    + name + "( _";
            }
            else {
                String type;
                
                if( null == clazz ) {
                    // When the return type cannot be resolved to a class, its raw name is used as
                    // the VB type.
                    type = example.getReturnType().name;
                }
                else {
                    type = MethodInvoker.getLanguageSpecificTypeName( clazz, "vb" );
                }
                
                call = "      Dim " + example.getCallId() + " As " + type
                    + " = instanceOf" + example.getShortName() + "." + name
                    + "( _";
            }
        }
        else if( null != example.getInstanceName() ) {
            // Calls on a named instance use that name as the receiver. Their result type comes
            // from MethodInvoker.getTypeString rather than the VB-specific mapping used above.
            Class clazz = Example.getClass( example.getReturnType() );
            
            if( void.class.equals( clazz ) ) {
                call = "      " + example.getInstanceName() + "." + name
                    + "( _";
            }
            else {
                String type;
                
                if( null == clazz ) {
                    type = example.getReturnType().name;
                }
                else {
                    type = MethodInvoker.getTypeString( clazz );
                }
                
                call = "      Dim " + example.getCallId() + " As " + type
                    + " = " + example.getInstanceName() + "." + name + "( _";
            }
        }
        else {
            // With neither a business instance nor an instance name, the example is treated as a
            // constructor call. It declares the call id with the method name as its type and
            // creates it with "new".
            call = "      Dim " + example.getCallId() + " As " + name
                + " = new " + name + "( _";
        }
        
        // Every call text ends in "( _", the VB line continuation, so each parameter can sit on
        // its own line below.
        source.append( call );
        
        for( i = 0; i < paramNames.length; i++ ) {
            source.append( "\n         " );
            
            // parameter is not passed by reference
            if( !isRef[i] ) {
                // get class of parameter type to display
                Class clazz = Example.getClass( paramTypes[i] );
                
                // if class is null
                if( null == clazz ) {
                    // Parameters whose type cannot be resolved are inserted verbatim, unescaped.
                    source.append( paramValuesCopy[i] );
                }
                // class is not null
                else {
                    // display parameter as array
                    if( clazz.isArray() ) {
                        // If building the array initializer throws, so does the generation.
                        String tmp = "";
                        
                        try {
                            tmp = MethodInvoker.arrayInitString( MethodInvoker
                                .initArray( clazz.getComponentType(),
                                    paramValuesCopy[i] ), "vb" );
                        }
                        catch( Exception exc ) {
                            throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], exc );
                        }
                        
                        //**************************************************
                        // one dimension only
                        //**************************************************
                        if( 1 == MethodInvoker
                            .getArrayDimensionFromClass( clazz ) )
                        {
                            // A one-dimensional array initializer fits on the parameter's line
                            // unchanged.
                            source.append( tmp );
                        }
                        else {
                            //**********************************************
                            // more than one dimension
                            //**********************************************
                            line = "         new "
                                + MethodInvoker.getLanguageSpecificTypeName( clazz, "vb" )
                                + "  ";
                            // The continuation indent for array rows is as long as "         new "
                            // plus the VB type name plus two spaces. For a type name of 10
                            // characters, that is 9 + 4 + 10 + 2 = 25 spaces.
                            StringBuffer spaces = new StringBuffer( "" );
                            
                            for( k = 0; k < line.length(); k++ ) {
                                spaces.append( " " );
                            }
                            
                            String[] lines = beautify2DArray( tmp );
                            
                            // A single row ending in '{' means the initializer holds no rows, so
                            // it is closed with " }".
                            if( 1 == lines.length
                                && '{' == lines[0].charAt( lines[0].length() - 1 ) )
                            {
                                source.append( lines[0] + " }" );
                            }
                            else {
                                for( k = 0; k < lines.length; k++ ) {
                                    if( k != 0 ) {
                                        // Later rows drop their leading ", " with substring(2).
                                        // Each row is then closed with "}, _" so the VB
                                        // continuation carries on, and the last row is closed with
                                        // "}}".
                                        source.append( spaces + lines[k].substring(2) );
                                    }
                                    else {
                                        source.append( lines[k] );
                                    }
                                    
                                    if( k != lines.length - 1 ) {
                                        source.append( "}, _\n" );
                                    }
                                    else {
                                        source.append( "}}" );
                                    }
                                }
                            }
                        }
                    }
                    // display parameter as single value
                    else {
                        source.append( paramValuesCopy[i] );
                        
                        // The decimal-point check reads paramValues while the printed text is
                        // paramValuesCopy. A float or double written as 5 is emitted as 5.0, so VB
                        // reads it as a floating-point literal.
                        if( double.class.equals( clazz ) &&
                            -1 == paramValues[i].indexOf( '.' ) )
                        {
                            source.append( ".0" );
                        }
                        
                        if( float.class.equals( clazz ) &&
                            -1 == paramValues[i].indexOf( '.' ) )
                        {
                            source.append( ".0" );
                        }
                    }
                }
            }
            else {
                // display parameter as reference
                source.append( paramValuesCopy[i] );
            }
            
            
            // If there is another parameter to display
            if( i != paramNames.length - 1 ) {
                // Parameters are separated by ", _" so the argument list continues across source
                // lines. The last parameter gets no separator.
                source.append( ", _" );
            }
        }
        
        // With parameters, the closing parenthesis needs its own continuation " _" after the last
        // argument. Without parameters, the "( _" opener is followed directly by the closing line.
        if( 0 != paramNames.length ) {
            source.append( " _\n      )\n" );
        }
        else {
            source.append( "\n      )\n" );
        }
    }
    
    /**
     * Upper-cases only the first character, so "getValue" becomes "GetValue". A null or empty name
     * is returned as it is.
     */
    private static String capitalize( String name ) {
        return (null == name) ||(0 == name.length()) ? name : ""
            + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1);
    }
    
    /**
     * Splits on '}' and drops empty tokens. For example, "{{1, 2}, {3, 4}}" yields "{{1, 2" and ",
     * {3, 4", and callers strip the ", " and restore the braces. "{}" yields a single "{".
     */
    public static final String[] beautify2DArray( String array ) {
        StringTokenizer tokens = new StringTokenizer( array, "}" );
        Vector vector = new Vector();
        
        while( tokens.hasMoreTokens() ) {
            vector.add( tokens.nextToken() );
        }
        
        return( String[] )vector.toArray( new String[0] );
    }
    
    public static final void display2DArray( String tab, Object param ) {
        // Prints each row on its own line to standard output. Rows are built by the same
        // split-and-restore scheme the generator uses at generation time.
        String[] lines = beautify2DArray( MethodInvoker.arrayToString( param, ", "));
        int i;
        
        // An array string that splits into just "{" is empty and is printed as "{ }".
        if( 1 == lines.length && 1 == lines[0].length()) {
            System.out.println( "{ }" );
        }
        else {
            for( i = 0; i < lines.length; i++ ) {
                if( i != 0 ) {
                    System.out.print( tab + lines[i].substring( 2) );
                }
                else {
                    // The first row is indented one character less than later rows, which then
                    // drop their ", " prefix. With a seven-space tab, the first row gets 6 spaces
                    // and later rows get 7.
                    System.out.print( tab.substring( 1) + lines[i] );
                }
                
                if( i != lines.length - 1 ) {
                    System.out.println( "}," );
                }
                else {
                    System.out.println( "}}" );
                }
            }
        }
    }
    
    
}
