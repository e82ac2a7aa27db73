package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Makes the Contexts of the scripts: VcoContexts that wrap Java objects through a DunesWrapFactory.
 */
public class VcoContextFactory extends ContextFactory
{
	@Override
	protected Context makeContext()
	{
		VcoContext cx = new VcoContext(this);
		cx.setWrapFactory(new DunesWrapFactory());
		return cx;
	}
}
