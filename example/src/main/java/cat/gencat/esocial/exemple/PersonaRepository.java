/*
 * Spring Data repository that gives PersonaController CRUD access to Persona by Long id.
 */
package cat.gencat.esocial.exemple;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PersonaRepository extends JpaRepository<Persona, Long> {
}
