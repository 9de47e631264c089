/*
 * Abstract receiving side of BitmapDescriptorFactoryDelegate, left for subclasses to implement.
 */
package app.belnelio;

public abstract class BitmapDescriptorFactoryStub extends BinderStubBase implements BitmapDescriptorFactoryDelegate {

    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

   protected BitmapDescriptorFactoryStub() {
      super((String)null);
   }
}
