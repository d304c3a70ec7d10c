// @@SKELETON
package unnamed;

public class ExifParser {
}
