package zalroria.ikara.serializable;

/**
 * Answer about the user.
 */
public class GetUserInfoResponse {
}
