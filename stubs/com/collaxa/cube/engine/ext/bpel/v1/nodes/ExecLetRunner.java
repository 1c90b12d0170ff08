/*
 * Stand-in for the BPEL engine's part in running Java embedding, written for this project: it
 * runs execlets from a script in one JVM, so that the meter index and its audit trail last across
 * steps as they do in the engine. It is not the engine.
 */
package com.collaxa.cube.engine.ext.bpel.v1.nodes;

import com.oracle.bpel.client.BPELFault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Runs a script of execlet steps. Its lines are:
 * <ul>
 * <li><code>set NAME VALUE</code>, where VALUE is <code>&lt;...&gt;</code> (an element),
 * <code>@path</code> (an XML file's root element), <code>"text"</code>, <code>12</code> (an
 * Integer), <code>12L</code> (a Long), <code>true</code> or <code>false</code>;</li>
 * <li><code>run CLASS [METHOD]</code>, which runs METHOD (by default execute) on a new instance of
 * CLASS and prints its audit trail, then each variable it set, then its fault if any;</li>
 * <li><code>print NAME</code>;</li>
 * <li>blank lines and lines that start with <code>#</code>, which are skipped.</li>
 * </ul>
 */
public final class ExecLetRunner {

    /**
     * The process's variables, lasting across runs.
     */
    private final Map<String, Object> variables = new HashMap<String, Object>();

    /**
     * Runs the script in the file named by the first argument, or on standard input.
     * 
     * @param args String[]
     * @throws Exception when a line cannot be carried out
     */
    public static void main(final String[] args) throws Exception {
        final InputStream in = (args.length > 0) ? new FileInputStream(args[0]) : System.in;
        final BufferedReader script = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        final ExecLetRunner runner = new ExecLetRunner();
        for (String line = script.readLine(); line != null; line = script.readLine()) {
            final String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if ("set".equals(words[0])) {
                runner.variables.put(words[1], value(words[2]));
            } else if ("run".equals(words[0])) {
                runner.run(words[1], (words.length > 2) ? words[2] : "execute");
            } else if ("print".equals(words[0])) {
                System.out.println(words[1] + " = " + BPELXExecLet.text(runner.variables.get(words[1])));
            } else {
                throw (new IllegalArgumentException("Unknown line: " + line));
            }
        }
    }

    /**
     * Runs one step and prints what it did.
     * 
     * @param className String Execlet class
     * @param methodName String Method to run
     * @throws Exception when the step cannot be made or started
     */
    private void run(final String className, final String methodName) throws Exception {
        final BPELXExecLet execLet = (BPELXExecLet) Class.forName(className).getConstructor().newInstance();
        execLet.variables.putAll(this.variables);
        Throwable failure = null;
        try {
            execLet.getClass().getMethod(methodName).invoke(execLet);
        } catch (final InvocationTargetException e) {
            failure = e.getCause();
        }
        for (final String entry : execLet.auditTrail) {
            System.out.println("audit: " + entry);
        }
        for (final String name : execLet.setVariables) {
            System.out.println(name + " = " + BPELXExecLet.text(execLet.variables.get(name)));
        }
        this.variables.putAll(execLet.variables);
        if (failure instanceof BPELFault) {
            System.out.println("fault " + ((BPELFault) failure).getFaultName() + ": " + failure.getMessage());
        } else if (failure != null) {
            System.out.println("error " + failure);
        }
    }

    /**
     * Reads a value written in a set line.
     * 
     * @param text String
     * 
     * @return Object
     * @throws Exception when an element cannot be parsed
     */
    private static Object value(final String text) throws Exception {
        if (text.startsWith("<") || text.startsWith("@")) {
            final InputSource source = text.startsWith("<") ? new InputSource(new StringReader(text))
                    : new InputSource(new File(text.substring(1)).toURI().toString());
            return (BPELXExecLet.documentBuilder().parse(source).getDocumentElement());
        }
        if (text.startsWith("\"") && text.endsWith("\"") && (text.length() > 1)) {
            return (text.substring(1, text.length() - 1));
        }
        if ("true".equals(text) || "false".equals(text)) {
            return (Boolean.valueOf(text));
        }
        if (text.endsWith("L")) {
            return (Long.valueOf(text.substring(0, text.length() - 1)));
        }
        return (Integer.valueOf(text));
    }
}
