// @@SKELETON
package unnamed;

public class Camera1Impl {
}
