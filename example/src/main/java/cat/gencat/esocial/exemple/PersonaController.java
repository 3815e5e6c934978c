/*
 * CRUD endpoints for Persona over PersonaRepository. Each one first records its operation name
 * through ActivitatInterceptorService and then calls the repository. The repository's reads and
 * writes reach the library through the proxied DataSource and the Hibernate interceptor.
 */
package cat.gencat.esocial.exemple;

import cat.gencat.esocial.logging.service.ActivitatInterceptorService;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Alta, consulta, modificació i baixa de persones; cada crida registra la seva activitat.
 *
 */
@RestController
@RequestMapping("/persones")
public class PersonaController {

    private final PersonaRepository repositori;
    private final ActivitatInterceptorService activitat;

    public PersonaController(PersonaRepository repositori, ActivitatInterceptorService activitat) {
        this.repositori = repositori;
        this.activitat = activitat;
    }

    @GetMapping
    public List<Persona> llista() {
        // Activity is recorded before the repository call, so it is logged even when that call
        // then fails.
        activitat.registreActivitat("llista");
        return repositori.findAll();
    }

    @PostMapping
    public Persona crea(@RequestBody Persona persona) {
        activitat.registreActivitat("crea");
        return repositori.save(persona);
    }

    @PutMapping("/{id}")
    public Persona modifica(@PathVariable Long id, @RequestBody Persona canvis) {
        activitat.registreActivitat("modifica");
        // An unknown id makes orElseThrow throw NoSuchElementException, after the activity has
        // already been logged.
        Persona persona = repositori.findById(id).orElseThrow();
        // Only nom is copied from the body; any id in the body is ignored in favour of the path
        // id.
        persona.setNom(canvis.getNom());
        return repositori.save(persona);
    }

    @DeleteMapping("/{id}")
    public void esborra(@PathVariable Long id) {
        activitat.registreActivitat("esborra");
        repositori.deleteById(id);
    }
}
