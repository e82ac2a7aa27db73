package ch.dunes.scripting.example;

import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.scripting.jsmodel.ExecutionContextObject;
import ch.dunes.scripting.jsmodel.IScriptingRoot;
import ch.dunes.scripting.jsmodel.VcoContextFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs a script the way the orchestration server does: a Context of the project's factory, a root scope
 * with the standard objects and the scripting model, the inputs bound as variables.
 */
public final class ExampleHost
{
	private static final ContextFactory FACTORY = new VcoContextFactory();

	/** The root scope of a run, holding the running script's execution context. */
	private static final class Root extends ScriptableObject implements IScriptingRoot
	{
		private final ExecutionContextObject m_context;

		Root(ExecutionContextObject context)
		{
			m_context = context;
		}

		@Override
		public String getClassName()
		{
			return "Root";
		}

		public ExecutionContextObject getExecutionContext()
		{
			return m_context;
		}
	}

	private ExampleHost()
	{
	}

	/**
	 * Runs the script with the inputs as variables; answers its result as a Java object.
	 * JavaScript errors are thrown as Rhino exceptions.
	 */
	public static Object run(String script, Map<String, Object> inputs, ExecutionContextObject context)
	{
		Context cx = FACTORY.enterContext();
		try
		{
			return Definitions.toJavaObject(evaluate(cx, script, "script", inputs, context));
		}
		finally
		{
			Context.exit();
		}
	}

	private static Object evaluate(Context cx, String script, String sourceName, Map<String, Object> inputs,
			ExecutionContextObject context)
	{
		Root root = new Root(context != null ? context : new ExecutionContextObject());
		cx.initStandardObjects(root);
		Definitions.defineModelInScope(root);
		if(inputs != null)
		{
			for(Map.Entry<String, Object> input : inputs.entrySet())
				ScriptableObject.putProperty(root, input.getKey(), Definitions.newScriptableObject(root, input.getValue()));
		}
		return cx.evaluateString(root, script, sourceName, 1, null);
	}

	/** Runs the script file named by args[0] and prints its result as JavaScript shows it. */
	public static void main(String[] args) throws IOException
	{
		if(args.length != 1)
		{
			System.err.println("usage: ExampleHost <script.js>");
			return;
		}
		String script = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
		Context cx = FACTORY.enterContext();
		try
		{
			System.out.println(Context.toString(evaluate(cx, script, args[0], null, null)));
		}
		finally
		{
			Context.exit();
		}
	}
}
