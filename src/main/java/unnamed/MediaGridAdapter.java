// @@SKELETON
package unnamed;

public class MediaGridAdapter {
}
