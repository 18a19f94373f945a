// Part of the engine stand-in (a test double for the native equation engine).
// Ink: the input of an equation, its components in input order (index = component number).
package standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Ink {
  public final List<Component> components = new ArrayList<>();

  /** Appends a component and returns its index. */
  public int add(Component component) {
    components.add(Objects.requireNonNull(component, "component"));
    return components.size() - 1;
  }

  public int addStroke(float[] x, float[] y) {
    return add(Component.stroke(x, y));
  }

  public Component get(int index) {
    return components.get(index);
  }

  public int size() {
    return components.size();
  }

  public void clear() {
    components.clear();
  }
}
