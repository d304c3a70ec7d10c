// @@SKELETON
package unnamed;

public class IfdDirectories {
}
