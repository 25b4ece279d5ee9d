package cl.json;

/**
 * Stand-in for react-native-share's ShareApplication: the application names the authority of
 * the file provider that shared files go through.
 */
public interface ShareApplication {
  String getFileProviderAuthority();
}
