/*
 * Abstract receiving side of MarkerDelegate, left for subclasses to implement.
 */
package app.belnelio;

public abstract class MarkerDelegateStub extends BinderStubBase implements MarkerDelegate {

    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

   protected MarkerDelegateStub() {
      super((String)null);
   }


}
