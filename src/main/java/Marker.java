/**
 * Declares no members, so implementing it only adds this type as a tag.
 */
public interface Marker
{
}
