// @@SKELETON
package unnamed;

public class AdNativePreview {
}
