/*
 * Holds a FragmentHost and forwards each call to the FragmentManager returned by the host's v(),
 * fetching that manager again on every call instead of caching it. b is the factory; it passes the
 * host through Checks.b with the message "callbacks == null" before constructing. Most methods
 * pass no arguments and return nothing, while d and k return the manager's boolean result
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentController {
  public final FragmentHost a;

  public FragmentController(FragmentHost fragmentHost) {
    this.a = fragmentHost;
  }

  public static FragmentController b(FragmentHost fragmentHost) {
    return new FragmentController((FragmentHost) Checks.b(fragmentHost, "callbacks == null"));
  }

  public void a(Fragment fragment) {
    FragmentManager manager = this.a.v();
    FragmentHost fragmentHost = this.a;
    // The same host object is passed as both of the first two arguments.
    manager.o(fragmentHost,
            fragmentHost,
            fragment);
  }

  public void c() {
    this.a.v().A();
  }

  public boolean d(MenuItem menuItem) {
    return this.a.v().D(menuItem);
  }

  public void e() {
    this.a.v().E();
  }

  public void f() {
    this.a.v().G();
  }

  public void g() {
    this.a.v().P();
  }

  public void h() {
    this.a.v().T();
  }

  public void i() {
    this.a.v().U();
  }

  public void j() {
    this.a.v().W();
  }

  public boolean k() {
    return this.a.v().d0(
        true);
  }

  public FragmentManager l() {
    return this.a.v();
  }

  public void m() {
    this.a.v().U0();
  }

  public View n(View view, String name, Context context,
                              AttributeSet attributeSet) {
    // View creation goes to onCreateView on the object that z0() returns.
    return this.a.v().z0().onCreateView(view, name, context, attributeSet);
  }
}
