// Stand-in for React Native (community package react-native-screens, a class the code names n_2): the
// layout node of a screen container; a is its view tag, which a UI block resolves to the container.
package xq;

public class n_2 {
  public final int a;

  public n_2(int a) {
    this.a = a;
  }
}
