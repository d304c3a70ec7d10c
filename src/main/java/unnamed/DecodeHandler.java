// @@SKELETON
package unnamed;

public class DecodeHandler {
}
