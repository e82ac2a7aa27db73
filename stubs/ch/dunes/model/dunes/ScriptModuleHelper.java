// Stand-in for the orchestration server's model class (stubs/): helper of the actions (only the class is named).
package ch.dunes.model.dunes;

public class ScriptModuleHelper {
}
